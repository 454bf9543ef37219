package app.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Entity used for locally storing the last update time for a certain feature.
 */
@Entity(tableName = "last_update")
data class LastUpdateEntity(

        @PrimaryKey @ColumnInfo(name = "feature") val feature: String,
        @ColumnInfo(name = "last_update") val lastUpdate: Long
)
