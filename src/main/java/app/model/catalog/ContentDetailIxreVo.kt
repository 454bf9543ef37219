/*
 * Describes one catalog content item, such as an episode, series or event, read from JSON by Gson,
 * and gives a minimal completeness check. Nested seasons, cast members, images, streams, trailers
 * and notations are read into their own value types. Every field is nullable and defaults to null,
 * so a sparse or partial payload still deserializes and leaves the absent parts null. Callers must
 * null-check each field or test isComplete before they rely on the item.
 */
package app.model.catalog

import gaia.model.ImageIxreVo
import gaia.model.NotationIxreVo
import gaia.model.StreamIxreVo
import com.google.gson.annotations.SerializedName

data class ContentDetailIxreVo(

    @SerializedName("id")
    val id: String? = null,

    @SerializedName("storeId")
    val storeId: String? = null,

    @SerializedName("groupId")
    val groupId: String? = null,

    @SerializedName("publicId")
    val publicId: String? = null,

    @SerializedName("productLiveId")
    val productLiveId: String? = null,

    @SerializedName("context")
    val context: String? = null,

    @SerializedName("universe")
    val universe: String? = null,

    @SerializedName("type")
    val type: String? = null,

    @SerializedName("title")
    val title: String? = null,

    @SerializedName("subTitle")
    val subtitle: String? = null,

    @SerializedName("description")
    val description: String? = null,

    @SerializedName("parentalRating")
    val parentalRating: Int? = null,

    @SerializedName("ratings")
    val ratings: Int? = null,

    @SerializedName("duration")
    val duration: Int? = null,

    @SerializedName("genres")
    val genres: List<String>? = null,

    @SerializedName("images")
    val images: List<ImageIxreVo>? = null,

    @SerializedName("seriesId")
    val seriesId: String? = null,

    @SerializedName("seasonId")
    val seasonId: String? = null,

    @SerializedName("seasonNumber")
    val seasonNumber: Int? = null,

    @SerializedName("episodeNumber")
    val episodeNumber: Int? = null,

    @SerializedName("seasons")
    val seasons: List<SeasonIxreVo>? = null,

    @SerializedName("casting")
    val casting: List<CastingIxreVo>? = null,

    @SerializedName("releaseDate")
    val releaseDate: String? = null,

    @SerializedName("year")
    val year: String? = null,

    @SerializedName("trailers")
    val trailers: List<StreamIxreVo>? = null,

    @SerializedName("episodeCount")
    val episodeCount: Int? = null,

    @SerializedName("seasonCount")
    val seasonCount: Int? = null,

    @SerializedName("eventName")
    val eventName: String? = null,

    @SerializedName("eventDate")
    val eventDate: String? = null,

    @SerializedName("eventPlace")
    val eventPlace: String? = null,

    @SerializedName("championShipName")
    val championShipName: String? = null,

    @SerializedName("championShipRound")
    val championShipRound: String? = null,

    @SerializedName("programType")
    val programType: String? = null,

    @SerializedName("criticalDescription")
    val criticalDescription: String? = null,

    @SerializedName("countries")
    val countries: List<String>? = null,

    @SerializedName("diffusionDate")
    val diffusionDate: Long? = null,

    @SerializedName("productNatures")
    val productNatures: List<String>? = null,

    @SerializedName("tags")
    val tags: List<String>? = null,

    @SerializedName("seriesTitle")
    val seriesTitle: String? = null,

    @SerializedName("seasonTitle")
    val seasonTitle: String? = null,

    @SerializedName("beginDate")
    val beginDate: Long? = null,

    @SerializedName("endDate")
    val endDate: Long? = null,

    @SerializedName("streams")
    val streams: List<StreamIxreVo>? = null,

    @SerializedName("parentId")
    val parentId: String? = null,

    @SerializedName("parentTitle")
    val parentTitle: String? = null,

    @SerializedName("collectionType")
    val collectionType: String? = null,

    @SerializedName("seasonCollectionType")
    val seasonCollectionType: String? = null,

    @SerializedName("notations")
    val notations: List<NotationIxreVo>? = null,

    @SerializedName("packIds")
    val packIds: List<String>? = null

) {
    // Requires only id and universe. For example, an item with id "a" and universe null gives
    // false, while an item with both set but no title gives true. Nested casting entries are not
    // checked with their own isComplete here, so an incomplete cast member does not make this item
    // incomplete.
    val isComplete
        get() = id != null &&
                universe != null
}
