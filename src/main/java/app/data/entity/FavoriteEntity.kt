/*
 * Room row marking a favorite by productId or plurimediaId, both nullable, with a required
 * universe.
 */
package app.data.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The generated favoriteId is the only key, so the same product can be saved more than once.
 */
@Entity(tableName = "favorite")
data class FavoriteEntity(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "favoriteId")
    val favoriteId: Long = 0,

    @ColumnInfo(name = "productId")
    val productId: String?,

    @ColumnInfo(name = "plurimediaId")
    val plurimediaId: String?,

    @ColumnInfo(name = "universe")
    val universe: String
)
