package app.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The [feature] is a unique PrimaryKey.
 *
 * @property feature           Local stored feature.
 * @property version           Version
 * @property lastUpdate        Timestamp of last update.
 *
 */
@Entity(tableName = "last_update")
data class LastUpdateEntity(

    @PrimaryKey
    @ColumnInfo(name = "feature")
    val feature: String,

    @ColumnInfo(name = "version")
    val version: String,

    @ColumnInfo(name = "last_update")
    val lastUpdate: Long

)
