/*
 * Room row holding a version string and last update time for each feature; feature is the key, so
 * each feature has one row.
 */
package app.data.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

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
