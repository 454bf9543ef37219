/*
 * Room row linking a store id to an si_code, with a type and an adult flag.
 */
package app.data.entity

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * The key is the store and code pair, so a store can have many codes but each pair is stored once.
 */
@Entity(
    tableName = "store_si_code",
    primaryKeys = ["store_id", "si_code"]
)
data class StoreSiCodeEntity(
    @ColumnInfo(name = "store_id")
    var storeId: String,

    @ColumnInfo(name = "si_code")
    var siCode: String,

    @ColumnInfo(name = "type")
    var type: String,

    @ColumnInfo(name = "is_adult")
    var isAdult: Boolean
)
