package app.data.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One SVOD store the customer is subscribed to (table svod_subscription).
 */
@Entity(tableName = "svod_subscription")
data class DomainTag(
    @PrimaryKey
    @ColumnInfo(name = "storeId")
    val storeId: String
)
