package gaia.model

import com.google.gson.annotations.SerializedName as c

/**
 * Every field is nullable with a null default, so any subset may be missing. Dates, offsets and
 * durations are plain Long values whose unit is not fixed here, and trailers and streams share
 * StreamIxreVo.
 */
data class ContentIxreVo (
  @c("id") val id: String? = null,
  @c("title") val title: String? = null,
  @c("images") val images: List<ImageIxreVo>? = null,
  @c("universe") val universe: String? = null,
  @c("type") val type: String? = null,
  @c("context") val context: String? = null,
  @c("action") val action: ActionIxreVo? = null,
  @c("beginDate") val beginDate: Long? = null,
  @c("channelId") val channelId: String? = null,
  @c("preferredImageRatio") val preferredImageRatio: String? = null,
  @c("storeId") val storeId: String? = null,
  @c("watchingOffset") val watchingOffset: Long? = null,
  @c("language") val language: String? = null,
  @c("subtitlesLanguage") val subtitlesLanguage: String? = null,
  @c("duration") val duration: Long? = null,
  @c("shortDescription") val shortDescription: String? = null,
  @c("longDescription") val longDescription: String? = null,
  @c("diffusionDate") val diffusionDate: Long? = null,
  @c("seriesId") val seriesId: String? = null,
  @c("seasonId") val seasonId: String? = null,
  @c("seasonNumber") val seasonNumber: Int? = null,
  @c("episodeNumber") val episodeNumber: Int? = null,
  @c("seriesTitle") val seriesTitle: String? = null,
  @c("seasonTitle") val seasonTitle: String? = null,
  @c("genres") val genres: List<String>? = null,
  @c("productNatures") val productNatures: List<String>? = null,
  @c("trailers") val trailers: List<StreamIxreVo>? = null,
  @c("accroche") val accroche: String? = null,
  @c("endDate") val endDate: Long? = null,
  @c("streams") val streams: List<StreamIxreVo>? = null,
  @c("collectionType") val collectionType: String? = null,
  @c("groupId") val groupId: String? = null,
  @c("seasonCollectionType") val seasonCollectionType: String? = null,
  @c("parentalRating") val parentalRating: Int? = null
) {
  // A null id and an empty id both count as missing and give false. A blank id such as " " is not
  // empty, so it gives true.
  fun hasId(): Boolean {
    return !id.isNullOrEmpty()
  }
}
