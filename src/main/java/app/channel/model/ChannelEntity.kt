/*
 * Describes one stored TV channel as a Room row in the channel table, keyed by service id rather
 * than by the separate id column. Each row nests lists of streams and images defined alongside it.
 * Room can persist these list columns only through type converters registered on the database.
 */
package app.channel.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room maps each constructor parameter to the column named in its ColumnInfo. A second channel
 * with the same serviceId counts as the same row, even when its id differs.
 */
@Entity(tableName = "channel")
data class ChannelEntity(
        @ColumnInfo(name = "service_id") @PrimaryKey val serviceId: String,
        @ColumnInfo(name = "id") val id: String,
        @ColumnInfo(name = "epg_id") val epgId: String,
        @ColumnInfo(name = "access") val access: Boolean,
        @ColumnInfo(name = "can_cast") val canCast: Boolean,
        @ColumnInfo(name = "uhd") val uhd: Boolean,
        @ColumnInfo(name = "npvr") val npvr: Boolean,
        @ColumnInfo(name = "npvr_id") val npvrId: String?,
        @ColumnInfo(name = "is_adult") val isAdult: Boolean,
        @ColumnInfo(name = "start_over") val isStartOver: Boolean,
        @ColumnInfo(name = "startover_id") val startOverId: String?,
        @ColumnInfo(name = "timeshift") val timeShift: Boolean,
        @ColumnInfo(name = "timeshift_id") val timeShiftId: String?,
        @ColumnInfo(name = "session_controlled") val sessionControlled: Boolean,
        @ColumnInfo(name = "stream_available") val streamAvailable: Boolean,
        @ColumnInfo(name = "streams") val streams: List<ChannelStreamEntity>,
        @ColumnInfo(name = "title") val title: String,
        @ColumnInfo(name = "description") val description: String?,
        @ColumnInfo(name = "number") val number: Int,
        @ColumnInfo(name = "categories") val categories: List<String>,
        @ColumnInfo(name = "images") val images: List<ChannelImagesEntity>,
        @ColumnInfo(name = "replay_catalog_id") val replayCatalogId: String?,
)
