/*
 * One recording image (url, format, optional title flag), held inside RecordEntity's images list
 * rather than in its own table.
 */
package app.recording.model

import androidx.room.ColumnInfo

data class RecordImageEntity(
    @ColumnInfo(name = "url")
    val url: String,
    @ColumnInfo(name = "format")
    val format: String,
    @ColumnInfo(name = "withTitle")
    val withTitle: Boolean?
)
