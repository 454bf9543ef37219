/*
 * Records, for each feature name, which data version was last stored and when.
 */
package app.channel.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * feature is the primary key, so the table keeps at most one row per feature.
 */
@Entity(tableName = "last_update")
data class LastUpdateEntity (
        @ColumnInfo(name = "feature")
        @PrimaryKey
        val feature: String,
        @ColumnInfo(name = "version")
        val version: String,
        @ColumnInfo(name = "last_update")
        val lastUpdate: Long
)
