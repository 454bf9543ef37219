/*
 * Describes one stored recording as a Room entity, one column per property: identifiers, status
 * and recurrence codes, scheduled times with their margins, descriptive text, images, playback
 * flag and an optional expiry time.
 */
package app.recording.model

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * The key pairs recording_id with begin_timestamp, so one recording id may have several rows that
 * differ by start time, while a second row with the same pair clashes with the first. The images
 * column holds a list of RecordImageEntity, which Room can only store through a type converter.
 */
@Entity(tableName = "record_entity", primaryKeys = ["recording_id", "begin_timestamp"])
data class RecordEntity(
    @ColumnInfo(name = "recording_id")
    val recordingId: String,
    @ColumnInfo(name = "title")
    val title: String,
    @ColumnInfo(name = "subtitle")
    val subtitle: String?,
    @ColumnInfo(name = "epg_id")
    val epgId: String,
    @ColumnInfo(name = "diffusion_id")
    val diffusionId: String?,
    @ColumnInfo(name = "plurimedia_id")
    val plurimediaId: String?,
    @ColumnInfo(name = "record_status_code")
    val recordStatusCode: Int,
    @ColumnInfo(name = "record_recurrence_code")
    val recordRecurrenceCode:Int?,
    @ColumnInfo(name = "begin_timestamp")
    val beginTimestamp: Long,
    @ColumnInfo(name = "end_timestamp")
    val endTimestamp: Long,
    @ColumnInfo(name = "begin_margin")
    val beginMargin: Long,
    @ColumnInfo(name = "end_margin")
    val endMargin: Long,
    @ColumnInfo(name = "images")
    val images: List<RecordImageEntity>,
    @ColumnInfo(name = "short_synopsis")
    val shortSynopsis: String,
    @ColumnInfo(name = "long_synopsis")
    val longSynopsis: String,
    @ColumnInfo(name = "morality_level")
    val moralityLevel: Int?,
    @ColumnInfo(name = "year")
    val year: Int?,
    @ColumnInfo(name = "category")
    val category: String?,
    @ColumnInfo(name = "sub_category")
    val subCategory: String?,
    @ColumnInfo(name = "playable")
    val playable: Boolean,
    @ColumnInfo(name = "occurrence_id")
    val occurrenceId: String?,
    @ColumnInfo(name = "expire_timestamp")
    val expireTimestamp: Long?
)
