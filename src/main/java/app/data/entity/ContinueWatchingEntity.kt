/*
 * Room row saving playback progress for a product: its total duration, the offset reached, and
 * optional audio and subtitle languages.
 */
package app.data.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The key is the generated cwId, not productId, so inserting the same product twice gives two
 * rows.
 */
@Entity(tableName = "continue_watching")
data class ContinueWatchingEntity(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "cwId")
    val cwId: Long = 0,

    @ColumnInfo(name = "productId")
    val productId: String,

    @ColumnInfo(name = "plurimediaId")
    val plurimediaId: String?,

    @ColumnInfo(name = "duration")
    val duration: Long,

    @ColumnInfo(name = "watchingOffset")
    val watchingOffset: Long,

    @ColumnInfo(name = "language")
    val language: String?,

    @ColumnInfo(name = "subtitlesLanguage")
    val subtitlesLanguage: String?
)
