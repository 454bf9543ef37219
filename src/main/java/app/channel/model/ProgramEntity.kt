/*
 * Describes one broadcast on a channel: its times, titles, pictures, episode data and sports event
 * details.
 */
package app.channel.model

/**
 * Has no Room or Gson annotations. As a data class, its equals compares all 26 properties, so two
 * copies with the same broadcastId but different titles are unequal.
 */
data class ProgramEntity(
    val broadcastId: String,
    val plurimediaId: String?,
    val channelId: String,
    val startDate: Long,
    val endDate: Long,
    val title: String?,
    val category: String?,
    val picture: String?,
    val pictureWithTitle: String?,
    val isPrimeTime1: Boolean,
    val isLive: Boolean,
    val nextBroadcastId: String?,
    val isRestartable: Boolean,
    val subTitle: String?,
    val seasonNumber: Int?,
    val episodeNumber: Int?,
    val moralityLevel: Int?,
    val eventName: String?,
    val eventPlace: String?,
    val eventDate: String?,
    val championshipName: String?,
    val championshipRound: String?,
    val isMultiplexable: Boolean,
    val optaId: String?,
    val optaSdApiId: String?,
    val genre: String?
)
