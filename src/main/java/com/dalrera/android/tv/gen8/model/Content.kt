package com.dalrera.android.tv.gen8.model

import android.os.Parcelable
import app.model2.GroupType
import app.model2.ProgramType
import kotlinx.parcelize.Parcelize

/**
 * Content shown in rails, grids, search results and favorites
 *
 * @property id of the Content
 * @property title of the Content
 * @property universe of the Content
 * @property channelMode context of the Content (EPG, SVOD, TVOD, REPLAY...)
 * @property type of the Content ("store", "continue_watching"...)
 * @property images of the Content
 * @property action triggered when the Content is selected
 * @property preferredImageRatio ratio of the image to display ("16/9", "2/3"...)
 * @property watchingOffset position already watched
 * @property duration of the Content
 */
@Parcelize
data class Content(
    val id: String,
    val title: String,
    val universe: GroupType?,
    val channelMode: ProgramType?,
    val type: String?,
    val images: List<Image>,
    val action: Action?,
    val preferredImageRatio: String?,
    val storeId: String?,
    val channelId: String?,
    val beginDate: Long?,
    val watchingOffset: Long?,
    val language: String?,
    val duration: Long?,
    val shortDescription: String?,
    val longDescription: String?,
    val diffusionDate: Long?,
    val genres: List<String>,
    val seriesTitle: String?,
    val seasonTitle: String?,
    val seriesId: String?,
    val seasonId: String?,
    val seasonNumber: Int?,
    val episodeNumber: Int?,
    val productNatures: List<String>,
    val trailers: List<Gen8Stream>,
    val accroche: String?,
    val endDate: Long?,
    val streams: List<Gen8Stream>,
    val collectionType: String?,
    val groupId: String?,
    val seasonCollectionType: String?,
    val parentalRating: Int?
) : Parcelable
