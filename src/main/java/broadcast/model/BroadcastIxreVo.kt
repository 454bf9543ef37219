/*
 * Holds one broadcast as Gson reads it from JSON, each property bound to its key by
 * SerializedName, and turns it into a RecordDetails for the record module. toRecordDetails copies
 * most values across, renaming several. It maps each image to a RecordImage and passes each cast
 * entry through CastingIxreVo.toRecordCasting, dropping entries that come back null. Some parsed
 * values are not carried into the result: festival, championship, series and season ids and
 * titles, counts, nationalities, adult, isLive, diffusionRatio, audioVersion, definition and
 * criticalDescription.
 */
package broadcast.model

import com.dalrera.android.tv.record.model.RecordDetails
import com.dalrera.android.tv.record.model.RecordImage
import com.google.gson.annotations.SerializedName

/**
 * Properties without a default must be given when the object is built from Kotlin: epgId, title,
 * subTitle, genre, castings, images, countries and nationalities. The rest fall back to null,
 * false or 0L.
 */
internal data class BroadcastIxreVo(
    @SerializedName("epgId")
    val epgId: String,
    @SerializedName("groupId")
    val groupId: String? = null,
    @SerializedName("broadcastId")
    val broadcastId: String? = null,
    @SerializedName("title")
    val title: String,
    @SerializedName("subTitle")
    val subTitle: String,
    @SerializedName("broadcastBeginTimestamp")
    val broadcastBeginTimestamp: Long = 0L,
    @SerializedName("broadcastEndTimestamp")
    val broadcastEndTimestamp: Long = 0L,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("genre")
    val genre: List<String>,
    @SerializedName("isLive")
    val isLive: Boolean = false,
    @SerializedName("eventName")
    val eventName: String? = null,
    @SerializedName("eventPlace")
    val eventPlace: String? = null,
    @SerializedName("eventDate")
    val eventDate: String? = null,
    @SerializedName("diffusionRatio")
    val diffusionRatio: String? = null,
    @SerializedName("audioVersion")
    val audioVersion: String? = null,
    @SerializedName("definition")
    val definition: String? = null,
    @SerializedName("parentalRating")
    val parentalRating: Int? = null,
    @SerializedName("adult")
    val adult: Boolean = false,
    @SerializedName("year")
    val year: Int? = null,
    @SerializedName("casting")
    val castings: ArrayList<CastingIxreVo>,
    @SerializedName("images")
    val images: List<ImageIxreVo>,
    @SerializedName("customerRating")
    val customerRating: Int? = null,
    @SerializedName("criticalDescription")
    val criticalDescription: String? = null,
    @SerializedName("championShipName")
    val championShipName: String? = null,
    @SerializedName("championShipRound")
    val championShipRound: String? = null,
    @SerializedName("seasonNumber")
    val seasonNumber: Int? = null,
    @SerializedName("episodeNumber")
    val episodeNumber: Int? = null,
    @SerializedName("seasonCount")
    val seasonCount: Int? = null,
    @SerializedName("episodeCount")
    val episodeCount: Int? = null,
    @SerializedName("seasonId")
    val seasonId: String? = null,
    @SerializedName("seriesId")
    val seriesId: String? = null,
    @SerializedName("seasonTitle")
    val seasonTitle: String? = null,
    @SerializedName("seriesTitle")
    val seriesTitle: String? = null,
    @SerializedName("festivalName")
    val festivalName: String? = null,
    @SerializedName("festivalPlace")
    val festivalPlace: String? = null,
    @SerializedName("countries")
    val countries: List<String>,
    @SerializedName("nationalities")
    val nationalities: List<String>
) {

    // Builds the record field by field and checks none of the values, so a begin or end timestamp
    // left at 0L passes through unchanged.
    fun toRecordDetails(): RecordDetails {
        // broadcastId becomes diffusionId, groupId becomes plurimediaId, parentalRating becomes
        // moralityLevel and type becomes category. A null description turns into an empty
        // synopsis. subCategory keeps only the first genre, so ["Drama", "Crime"] gives "Drama"
        // and an empty list gives null.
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
