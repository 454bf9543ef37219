package broadcast.model

import com.dalrera.android.tv.record.model.RecordDetails
import com.dalrera.android.tv.record.model.RecordImage
import com.google.gson.annotations.SerializedName as c

/**
 * Fields with no default, such as epgId, title, subTitle, genre, castings, images, countries and
 * nationalities, must be supplied when the object is constructed. Both timestamps default to 0
 * when they are absent.
 */
internal data class BroadcastIxreVo(
    @c("epgId")
    val epgId: String,
    @c("groupId")
    val groupId: String? = null,
    @c("broadcastId")
    val broadcastId: String? = null,
    @c("title")
    val title: String,
    @c("subTitle")
    val subTitle: String,
    @c("broadcastBeginTimestamp")
    val broadcastBeginTimestamp: Long = 0L,
    @c("broadcastEndTimestamp")
    val broadcastEndTimestamp: Long = 0L,
    @c("description")
    val description: String? = null,
    @c("type")
    val type: String? = null,
    @c("genre")
    val genre: List<String>,
    @c("isLive")
    val isLive: Boolean = false,
    @c("eventName")
    val eventName: String? = null,
    @c("eventPlace")
    val eventPlace: String? = null,
    @c("eventDate")
    val eventDate: String? = null,
    @c("diffusionRatio")
    val diffusionRatio: String? = null,
    @c("audioVersion")
    val audioVersion: String? = null,
    @c("definition")
    val definition: String? = null,
    @c("parentalRating")
    val parentalRating: Int? = null,
    @c("adult")
    val adult: Boolean = false,
    @c("year")
    val year: Int? = null,
    @c("casting")
    val castings: ArrayList<CastingIxreVo>,
    @c("images")
    val images: List<ImageIxreVo>,
    @c("customerRating")
    val customerRating: Int? = null,
    @c("criticalDescription")
    val criticalDescription: String? = null,
    @c("championShipName")
    val championShipName: String? = null,
    @c("championShipRound")
    val championShipRound: String? = null,
    @c("seasonNumber")
    val seasonNumber: Int? = null,
    @c("episodeNumber")
    val episodeNumber: Int? = null,
    @c("seasonCount")
    val seasonCount: Int? = null,
    @c("episodeCount")
    val episodeCount: Int? = null,
    @c("seasonId")
    val seasonId: String? = null,
    @c("seriesId")
    val seriesId: String? = null,
    @c("seasonTitle")
    val seasonTitle: String? = null,
    @c("seriesTitle")
    val seriesTitle: String? = null,
    @c("festivalName")
    val festivalName: String? = null,
    @c("festivalPlace")
    val festivalPlace: String? = null,
    @c("countries")
    val countries: List<String>,
    @c("nationalities")
    val nationalities: List<String>
) {

    // A null description becomes an empty string, and only the first genre is kept. Castings
    // without an id or fullName are dropped. Fields such as isLive, adult, the festival,
    // championship, season and series data, and nationalities are not carried over.
    fun toRecordDetails(): RecordDetails {
        return RecordDetails(
            title = title,
            subtitle = subTitle,
            epgId = epgId,
            diffusionId = broadcastId,
            plurimediaId = groupId,
            beginTimestamp = broadcastBeginTimestamp,
            endTimestamp = broadcastEndTimestamp,
            images = images.map { RecordImage(it.url, it.format, it.withTitle) },
            synopsis = description ?: "",
            moralityLevel = parentalRating,
            year = year,
            category = type,
            subCategory = genre.firstOrNull(),
            eventName = eventName,
            eventPlace = eventPlace,
            eventDate = eventDate,
            casting = castings.mapNotNull { it.toRecordCasting() },
            customerRating = customerRating,
            seasonNumber = seasonNumber,
            episodeNumber = episodeNumber,
            countries = countries
        )
    }
}
