package app.model.catalog

import gaia.model.ImageIxreVo
import gaia.model.NotationIxreVo
import gaia.model.StreamIxreVo
import com.google.gson.annotations.SerializedName as c

/**
 * Every property is nullable and defaults to null, so an instance can hold any subset of fields,
 * or none. Lists may be null as well as empty. Date values use two types: diffusionDate, beginDate
 * and endDate are Long, while releaseDate, eventDate and year are String, so they need converting
 * before they can be compared.
 */
data class ContentDetailIxreVo(

    @c("id")
    val id: String? = null,

    @c("storeId")
    val storeId: String? = null,

    @c("groupId")
    val groupId: String? = null,

    @c("publicId")
    val publicId: String? = null,

    @c("productLiveId")
    val productLiveId: String? = null,

    @c("context")
    val context: String? = null,

    @c("universe")
    val universe: String? = null,

    @c("type")
    val type: String? = null,

    @c("title")
    val title: String? = null,

    @c("subTitle")
    val subtitle: String? = null,

    @c("description")
    val description: String? = null,

    @c("parentalRating")
    val parentalRating: Int? = null,

    @c("ratings")
    val ratings: Int? = null,

    @c("duration")
    val duration: Int? = null,

    @c("genres")
    val genres: List<String>? = null,

    @c("images")
    val images: List<ImageIxreVo>? = null,

    @c("seriesId")
    val seriesId: String? = null,

    @c("seasonId")
    val seasonId: String? = null,

    @c("seasonNumber")
    val seasonNumber: Int? = null,

    @c("episodeNumber")
    val episodeNumber: Int? = null,

    @c("seasons")
    val seasons: List<SeasonIxreVo>? = null,

    @c("casting")
    val casting: List<CastingIxreVo>? = null,

    @c("releaseDate")
    val releaseDate: String? = null,

    @c("year")
    val year: String? = null,

    @c("trailers")
    val trailers: List<StreamIxreVo>? = null,

    @c("episodeCount")
    val episodeCount: Int? = null,

    @c("seasonCount")
    val seasonCount: Int? = null,

    @c("eventName")
    val eventName: String? = null,

    @c("eventDate")
    val eventDate: String? = null,

    @c("eventPlace")
    val eventPlace: String? = null,

    @c("championShipName")
    val championShipName: String? = null,

    @c("championShipRound")
    val championShipRound: String? = null,

    @c("programType")
    val programType: String? = null,

    @c("criticalDescription")
    val criticalDescription: String? = null,

    @c("countries")
    val countries: List<String>? = null,

    @c("diffusionDate")
    val diffusionDate: Long? = null,

    @c("productNatures")
    val productNatures: List<String>? = null,

    @c("tags")
    val tags: List<String>? = null,

    @c("seriesTitle")
    val seriesTitle: String? = null,

    @c("seasonTitle")
    val seasonTitle: String? = null,

    @c("beginDate")
    val beginDate: Long? = null,

    @c("endDate")
    val endDate: Long? = null,

    @c("streams")
    val streams: List<StreamIxreVo>? = null,

    @c("parentId")
    val parentId: String? = null,

    @c("parentTitle")
    val parentTitle: String? = null,

    @c("collectionType")
    val collectionType: String? = null,

    @c("seasonCollectionType")
    val seasonCollectionType: String? = null,

    @c("notations")
    val notations: List<NotationIxreVo>? = null,

    @c("packIds")
    val packIds: List<String>? = null

) {
    // Needs only id and universe to be non-null. Title, type, streams and every other field may
    // still be null. An empty string passes, because only null is checked.
    val isComplete
        get() = id != null &&
                universe != null
}
