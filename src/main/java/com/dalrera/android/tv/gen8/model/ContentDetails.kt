package com.dalrera.android.tv.gen8.model

import android.os.Parcelable
import app.model2.GroupType
import app.model2.ProgramType
import kotlinx.parcelize.Parcelize

/**
 * Details of a content, shown by the content detail pages and used to play it
 *
 * @property id of the content
 * @property group universe of the content
 * @property channelMode context of the content (EPG, SVOD, TVOD, REPLAY...)
 * @property type of the content (movie, episode, season, pack...)
 * @property seasons of a serie
 * @property casting of the content
 * @property trailers of the content
 * @property streams of the content
 * @property notations given by medias and spectators
 * @property packIds of the packs holding the content
 */
@Parcelize
data class ContentDetails(
    val id: String,
    val group: GroupType,
    val storeId: String?,
    val groupId: String?,
    val publicId: String?,
    val productLiveId: String?,
    val channelMode: ProgramType?,
    val type: String?,
    val title: String?,
    val subtitle: String?,
    val description: String?,
    val parentalRating: Int?,
    val ratings: Int?,
    val duration: Int?,
    val genres: List<String>,
    val images: List<Image>,
    val seriesId: String?,
    val seasonId: String?,
    val seasonNumber: Int?,
    val episodeNumber: Int?,
    val seasons: List<Season>,
    val casting: List<Casting>,
    val releaseDate: String?,
    val year: String?,
    val trailers: List<Gen8Stream>,
    val episodeCount: Int?,
    val seasonCount: Int?,
    val eventName: String?,
    val eventDate: String?,
    val eventPlace: String?,
    val championShipName: String?,
    val championShipRound: String?,
    val programType: String?,
    val criticalDescription: String?,
    val countries: List<String>,
    val diffusionDate: Long?,
    val productNatures: List<String>,
    val tags: List<String>,
    val seriesTitle: String?,
    val seasonTitle: String?,
    val beginDate: Long?,
    val endDate: Long?,
    val streams: List<Gen8Stream>,
    val parentId: String?,
    val parentTitle: String?,
    val collectionType: String?,
    val seasonCollectionType: String?,
    val notations: List<Notation>,
    val packIds: List<String>
) : Parcelable {

    /** A pack (a set of movies sold together): its page lists its movies. */
    val isPack: Boolean
        get() = type.equals("pack", ignoreCase = true)

    /** A season of a series: its page lists its episodes. */
    val isSeason: Boolean
        get() = type.equals("season", ignoreCase = true)

    /** A series: its page lists its seasons. */
    val isSeries: Boolean
        get() = type.equals("series", ignoreCase = true)

    /** An episode of a series. */
    val isSeriesEpisode: Boolean
        get() = type.equals("episode", ignoreCase = true)

    /** A series or a season: its page has episodes to list. */
    val hasEpisodes: Boolean
        get() = isSeries || isSeason || (episodeCount ?: 0) > 0

    /** The directors named in the casting, for display. */
    val director: String?
        get() = casting.filterDirectors().joinToString(", ") { it.fullName }.ifEmpty { null }

    /** The writers named in the casting, for display. */
    val screenplay: String?
        get() = casting.filterWriters().joinToString(", ") { it.fullName }.ifEmpty { null }

    /** The product the content is reported under: its id. */
    val productId: String
        get() = id

    /** The press review of the content. */
    val synopsis: String?
        get() = criticalDescription
}
