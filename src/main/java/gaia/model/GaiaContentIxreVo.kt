/*
 * Describes one content item as Gson reads it from JSON. ActionIxreVo nests inside it for what
 * choosing the item does, ImageIxreVo for its pictures, and StreamIxreVo for both trailers and
 * streams. Series, season and episode fields sit beside the general ones. The only behaviour is
 * hasId, a check that the identifier is present.
 */
package gaia.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable with a null default, so any subset may be missing. Dates, offsets and
 * durations are plain Long values whose unit is not fixed here, and trailers and streams share
 * StreamIxreVo.
 */
data class ContentIxreVo (
  @SerializedName("id") val id: String? = null,
  @SerializedName("title") val title: String? = null,
  @SerializedName("images") val images: List<ImageIxreVo>? = null,
  @SerializedName("universe") val universe: String? = null,
  @SerializedName("type") val type: String? = null,
  @SerializedName("context") val context: String? = null,
  @SerializedName("action") val action: ActionIxreVo? = null,
  @SerializedName("beginDate") val beginDate: Long? = null,
  @SerializedName("channelId") val channelId: String? = null,
  @SerializedName("preferredImageRatio") val preferredImageRatio: String? = null,
  @SerializedName("storeId") val storeId: String? = null,
  @SerializedName("watchingOffset") val watchingOffset: Long? = null,
  @SerializedName("language") val language: String? = null,
  @SerializedName("subtitlesLanguage") val subtitlesLanguage: String? = null,
  @SerializedName("duration") val duration: Long? = null,
  @SerializedName("shortDescription") val shortDescription: String? = null,
  @SerializedName("longDescription") val longDescription: String? = null,
  @SerializedName("diffusionDate") val diffusionDate: Long? = null,
  @SerializedName("seriesId") val seriesId: String? = null,
  @SerializedName("seasonId") val seasonId: String? = null,
  @SerializedName("seasonNumber") val seasonNumber: Int? = null,
  @SerializedName("episodeNumber") val episodeNumber: Int? = null,
  @SerializedName("seriesTitle") val seriesTitle: String? = null,
  @SerializedName("seasonTitle") val seasonTitle: String? = null,
  @SerializedName("genres") val genres: List<String>? = null,
  @SerializedName("productNatures") val productNatures: List<String>? = null,
  @SerializedName("trailers") val trailers: List<StreamIxreVo>? = null,
  @SerializedName("accroche") val accroche: String? = null,
  @SerializedName("endDate") val endDate: Long? = null,
  @SerializedName("streams") val streams: List<StreamIxreVo>? = null,
  @SerializedName("collectionType") val collectionType: String? = null,
  @SerializedName("groupId") val groupId: String? = null,
  @SerializedName("seasonCollectionType") val seasonCollectionType: String? = null,
  @SerializedName("parentalRating") val parentalRating: Int? = null
) {
  // Reports whether the item has a usable identifier, where a null id and an empty id both give
  // false. For example, id = "" returns false, while any non-empty string returns true, even one
  // made only of spaces, because isNullOrEmpty does not trim.
  fun hasId(): Boolean {
    // Negating isNullOrEmpty covers null and empty in one call, so hasId never throws, whatever
    // value Gson left in id.
    return !id.isNullOrEmpty()
  }
}
