package app.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Represents a table to store radio data persistently.
 *
 * @property id                         Primary key.
 * @property name                       Name.
 * @property logoUrl                    Logo url.
 * @property streamUrl                  Stream url.
 * @property position                   Position in radio list.
 * @property lastListeningTimestamp     Timestamp of last listening.
 */
@Entity(tableName = "radio")
data class RadioEntity(

    @PrimaryKey
    @ColumnInfo(name = "id")
    var id: String,

    @ColumnInfo(name = "name")
    var name: String,

    @ColumnInfo(name = "logo_url")
    var logoUrl: String,

    @ColumnInfo(name = "stream_url")
    var streamUrl: String,

    @ColumnInfo(name = "position")
    var position: Int,

    @ColumnInfo(name = "last_listening_timestamp")
    var lastListeningTimestamp: Long = 0L
)
