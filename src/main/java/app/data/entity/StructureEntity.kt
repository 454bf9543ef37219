/*
 * Room row caching a StructureIxreVo under a string id, with an expiration date, in the same
 * layout as the spot contents cache.
 */
package app.data.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import app.spot.StructureIxreVo
import data.converters.StructureConverter

/**
 * StructureConverter maps the structure object to and from the structure_ws column on each write
 * and read.
 */
@Entity(tableName = "structure")
data class StructureEntity(
    @PrimaryKey
    @ColumnInfo(name = "id")
    var id: String,

    @TypeConverters(StructureConverter::class)
    @ColumnInfo(name = "structure_ws")
    var structureIxreVo: StructureIxreVo,

    @ColumnInfo(name = "expiration_date")
    var expirationDate: Long
)
