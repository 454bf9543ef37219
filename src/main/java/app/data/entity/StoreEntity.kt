/*
 * Room row for a store, keyed by id, with its name, type, images, optional theme and an adult
 * flag.
 */
package app.data.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Images and theme are held as the Gson-mapped ImageEntity and StoreThemeEntity types.
 */
@Entity(tableName = "store")
data class StoreEntity(
    @PrimaryKey
    @ColumnInfo(name = "id")
    var id: String,

    @ColumnInfo(name = "name")
    var name: String,

    @ColumnInfo(name = "type")
    var type: String,

    @ColumnInfo(name = "images")
    var images: List<ImageEntity>,

    @ColumnInfo(name = "theme")
    var theme: StoreThemeEntity?,

    @ColumnInfo(name = "is_adult")
    var isAdult: Boolean
)
