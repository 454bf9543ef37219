/*
 * Room row for a reminder, keyed by diffusionId, that toAlertData turns into an AlertData.
 */
package db.reminder

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.dalrera.android.services.alerting.ip.AlertData

/**
 * requestCode is the only mutable field, so it can be reassigned after the row is built.
 */
@Entity(tableName = "reminder")
data class ReminderEntity(
    @PrimaryKey
    @ColumnInfo(name = "diffusion_id")
    val diffusionId: String,

    @ColumnInfo(name = "epg_id")
    val epgId: String,

    @ColumnInfo(name = "title")
    val title: String,

    @ColumnInfo(name = "message")
    val message: String,

    @ColumnInfo(name = "date_ms")
    val dateMs: Long,

    @ColumnInfo(name = "expiration_date_ms")
    val expirationDateMs: Long,

    @ColumnInfo(name = "request_code")
    var requestCode: Int,

    @ColumnInfo(name = "uri")
    val uri: String
) {
    fun toAlertData(): AlertData {
        // The "sound" argument and type 1 are the same for every reminder. Only the ids, text, uri
        // and expiration vary.
        val alertData = AlertData(diffusionId, message, uri, "sound", expirationDateMs)
        alertData.type = 1
        alertData.notificationTitle = title
        return alertData
    }
}
