/*
 * Room row caching a SpotContentsResponseIxreVo under a string id, with an expiration date stored
 * beside it.
 */
package app.data.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import app.spot.SpotContentsResponseIxreVo
import data.converters.SpotContentsConverter

/**
 * SpotContentsConverter maps the response object to and from the spot_contents_ws column when a
 * row is written or read.
 */
@Entity(tableName = "spot_contents")
data class SpotContentsEntity(
    @PrimaryKey
    @ColumnInfo(name = "id")
    var id: String,

    @TypeConverters(SpotContentsConverter::class)
    @ColumnInfo(name = "spot_contents_ws")
    var spotContentsIxreVo: SpotContentsResponseIxreVo,

    @ColumnInfo(name = "expiration_date")
    var expirationDate: Long
)
