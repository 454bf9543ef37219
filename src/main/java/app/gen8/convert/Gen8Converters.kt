/*
 * Converts remote IxreVo payloads into the app's display models and storage entities, and converts
 * stored entities back into models. Converters that need certain fields check them first and
 * return null when one is missing. List fields go through mapNotNull, so invalid children are
 * dropped and a null list becomes empty. toContent, toContentDetails, toSection and toSpot fan out
 * to the image, stream, season, casting, notation and action converters. Store data flows from
 * payload to entity (toStoreEntity, toStoreSiCodeEntities) and later from entity to model
 * (toStore).
 */
package app.gen8.convert

import app.data.entity.ContinueWatchingEntity
import app.data.entity.DomainTag
import app.data.entity.ImageEntity
import app.data.entity.StoreEntity
import app.data.entity.StoreSiCodeEntity
import app.data.entity.StoreThemeEntity
import app.model.catalog.CastingIxreVo
import app.model.catalog.ContentDetailIxreVo
import app.model.catalog.SeasonIxreVo
import app.model2.ContinueWatching
import app.model2.GroupType
import app.model2.Item
import app.model2.Menu2
import app.model2.ProgramType
import app.model2.ProviderType
import app.model2.RailLayout
import app.model2.Structure
import app.purchase.model.SvodSubscriptionIxreVo
import app.spot.ApiCredit
import app.spot.SpotIxreVo
import app.spot.StructureIxreVo
import com.dalrera.android.tv.gen8.model.Action
import com.dalrera.android.tv.gen8.model.Casting
import com.dalrera.android.tv.gen8.model.Content
import com.dalrera.android.tv.gen8.model.ContentDetails
import com.dalrera.android.tv.gen8.model.Gen8Stream
import com.dalrera.android.tv.gen8.model.Image
import com.dalrera.android.tv.gen8.model.Notation
import com.dalrera.android.tv.gen8.model.Season
import com.dalrera.android.tv.gen8.model.Spot
import com.dalrera.android.tv.gen8.model.Store
import com.dalrera.android.tv.gen8.model.StoreTheme
import gaia.model.ActionIdsIxreVo
import gaia.model.ActionIxreVo
import gaia.model.ContentIxreVo
import gaia.model.ImageIxreVo
import gaia.model.NotationIxreVo
import gaia.model.StreamIxreVo
import org.slf4j.LoggerFactory
import ixrevo.CategoryIxreVo
import ixrevo.StoreThemeIxreVo
import ixrevo.StoreIxreVo

private val log = LoggerFactory.getLogger("Gen8Converters")

/**
 * Copies id and title across unchanged; toSection builds its menus list through this.
 */
fun ApiCredit.toCredit(): Menu2 {
    return Menu2(
        id = id,
        title = title
    )
}

/**
 * The input is lowercased before matching, so "Actor" and "ACTOR" both give ACTOR. Any value not
 * listed falls through to OTHER, so this never returns null.
 */
fun String.toRole() = lowercase().let {
    when (it) {
        "actor" -> Casting.Role2.ACTOR
        "director" -> Casting.Role2.DIRECTOR
        "scriptmaker" -> Casting.Role2.DIRECTOR
        "musique" -> Casting.Role2.SOUNDTRACK
        "soundtrack" -> Casting.Role2.SOUNDTRACK
        "writer" -> Casting.Role2.WRITER
        "creator" -> Casting.Role2.CREATOR
        "presenter" -> Casting.Role2.PRESENTER
        else -> Casting.Role2.OTHER
    }
}

/**
 * Null is replaced by "unknown", which matches no key and ends as UNKNOWN. Unlike toRole, matching
 * is case-sensitive and the keys mix snake_case and camelCase, so "Mosaic" or "small_rail" also
 * give UNKNOWN.
 */
fun String?.toSpotLayout() = when (this ?: "unknown") {
    "rail_16_9" -> RailLayout.RAIL_16_9
    "rail_1_1" -> RailLayout.RAIL_1_1
    "rail_16_9_edito" -> RailLayout.RAIL_16_9_EDITO
    "rail_2_3" -> RailLayout.RAIL_2_3
    "rail_16_9_untitled" -> RailLayout.RAIL_16_9_UNTITLED
    "rail_tall_2_3" -> RailLayout.RAIL_TALL_2_3
    "rail_tall_16_9" -> RailLayout.RAIL_TALL_16_9
    "mosaic" -> RailLayout.MOSAIC
    "mosaic_untitled" -> RailLayout.MOSAIC_UNTITLED
    "smallRail" -> RailLayout.SMALL
    "smallRailLive" -> RailLayout.LIVE
    "tallRail" -> RailLayout.TALL
    "extraTallRail" -> RailLayout.EXTRA_TALL
    "extraSmallRail" -> RailLayout.EXTRA_SMALL
    "poster" -> RailLayout.POSTER
    "circular" -> RailLayout.CIRCULAR
    "railApplication" -> RailLayout.RAIL_APPLICATION
    "railTrailer" -> RailLayout.RAIL_TRAILER
    "railThematic" -> RailLayout.RAIL_THEMATIC
    "highlightBanner" -> RailLayout.HIGHLIGHT_BANNER
    "onfy" -> RailLayout.ONFY
    else -> RailLayout.UNKNOWN
}

/**
 * Both storeId and categoryId are required. isLeaf is a string compared exactly to "true", so
 * "TRUE" or a null isLeaf yield DisplayCategoryWithSubCategories.
 */
fun ActionIdsIxreVo.toDisplayCategory(): Action? {
    if (storeId != null && categoryId != null) {
        return if (isLeaf == "true") {
            Action.DisplayLeafCategory(storeId, categoryId)
        } else {
            Action.DisplayCategoryWithSubCategories(storeId, categoryId)
        }
    }
    return null
}

/**
 * Like the other single-id builders below, this returns null when its id is absent, which makes
 * toAction yield no action for that entry.
 */
fun ActionIdsIxreVo.toDisplaySpot(): Action.DisplaySpot? {
    if (spotId != null) {
        return Action.DisplaySpot(spotId)
    }
    return null
}

fun ActionIdsIxreVo.toDisplayStructure(): Action.DisplayStructure? {
    if (menuId != null) {
        return Action.DisplayStructure(menuId)
    }
    return null
}

fun ActionIdsIxreVo.toDisplayStore(): Action.DisplayStore? {
    if (storeId != null) {
        return Action.DisplayStore(storeId)
    }
    return null
}

fun ActionIdsIxreVo.toDisplayLive(): Action.DisplayLive? {
    if (channelId != null) {
        return Action.DisplayLive(channelId)
    }
    return null
}

/**
 * Needs both contentId and a universe string. The universe goes through toSourceType, which turns
 * any unrecognised value into AGGREGATE.
 */
fun ActionIdsIxreVo.toDisplayFip(universe: String?): Action.DisplayFip? {
    if (contentId != null && universe != null) {
        return Action.DisplayFip(contentId, universe.toSourceType())
    }
    return null
}

/**
 * Same requirements and universe handling as toDisplayFip; only the resulting Action type differs.
 */
fun ActionIdsIxreVo.toDisplayPlayer(universe: String?): Action.DisplayPlayer? {
    if (contentId != null && universe != null) {
        return Action.DisplayPlayer(contentId, universe.toSourceType())
    }
    return null
}

/**
 * A missing preferredImageRatio defaults to "16/9"; a missing tileId gives null.
 */
fun ActionIdsIxreVo.toDisplayTile() =
    if (tileId != null) {
        Action.DisplayTile(tileId, preferredImageRatio ?: "16/9")
    } else null

fun ActionIdsIxreVo.toDeepLink(): Action.DeepLink? {
    if (url != null) {
        return Action.DeepLink(url)
    }
    return null
}

/**
 * Only url is checked here; appId is passed on as it is.
 */
fun ActionIdsIxreVo.toRedirectApp(): Action.RedirectApp? {
    if (url != null) {
        return Action.RedirectApp(this.appId, url)
    }
    return null
}

fun ActionIdsIxreVo.toDisplayRecord(): Action.DisplayRecord? {
    if (recordingId != null) {
        return Action.DisplayRecord(recordingId)
    }
    return null
}

/**
 * Ids are tried in a fixed priority: optionId, then serviceId, then channelId. When all three are
 * null, the elvis supplies the plain GotoTvi, so the result is never null. For example, if both
 * optionId and channelId are set, the result is GotoTviMetaOption.
 */
fun ActionIdsIxreVo.toGotoTvi() = when {
    optionId != null -> Action.GotoTviMetaOption(optionId)
    serviceId != null -> Action.GotoTviSiCode(serviceId)
    channelId != null -> Action.GotoTviChannel(channelId)
    else -> null
} ?: Action.GotoTvi

/**
 * Only the exact, case-sensitive "Products" gives a Primary item. actionId is the item's id for
 * both variants.
 */
fun CategoryIxreVo.toPurchase() = if (actionType == "Products") {
    Item.Primary(id = actionId, title = title)
} else {
    Item.Secondary(id = actionId, title = title)
}

/**
 * The hasIdAndTitle check is what makes the id!! and title!! below safe to reach. Spots without an
 * id are dropped by toSpot. The caller's expirationDate is stored unchanged.
 */
fun StructureIxreVo.toSection(expirationDate: Long?): Structure? {
    if (hasIdAndTitle()) {
        return Structure(
            id = id!!,
            title = title!!,
            storeId = storeId,
            menus = menus?.map { it.toCredit() }.orEmpty(),
            spots = spots?.mapNotNull { it.toSpot() }.orEmpty(),
            expirationDate = expirationDate
        )
    }
    return null
}

/**
 * isComplete gates the !! on id, fullName and role. The raw role string is normalised through
 * toRole, while actorRole is kept as given.
 */
fun CastingIxreVo.toCasting(): Casting? {
    if (isComplete) {
        return Casting(
            id = id!!,
            fullName = fullName!!,
            role = role!!.toRole(),
            actorRole = actorRole,
            sequence = sequence,
            images = images?.mapNotNull { it.toImage() }.orEmpty()
        )
    }
    return null
}

/**
 * Returns null when hasId() fails. Otherwise a missing title becomes an empty string, and images,
 * trailers and streams that fail their own checks are left out.
 */
fun ContentIxreVo.toContent(): Content? {
    // The action's contentId takes precedence over the record's own id, which is used only when
    // the action has none. channelId works the other way: the record's own value comes first, then
    // the action's. The raw universe string is passed to toAction so that fip and player actions
    // can resolve their GroupType.
    if (hasId()) {
        return Content(
            id = action?.actionIds?.contentId ?: id!!,
            title = title.orEmpty(),
            universe = universe?.toSourceType(),
            channelMode = context?.toChannelMode(),
            type = type,
            images = images?.mapNotNull { it.toImage() }.orEmpty(),
            action = action.toAction(universe),
            preferredImageRatio = preferredImageRatio,
            storeId = storeId,
            channelId = channelId ?: action?.actionIds?.channelId,
            beginDate = beginDate,
            watchingOffset = watchingOffset,
            language = language,
            duration = duration,
            shortDescription = shortDescription,
            longDescription = longDescription,
            diffusionDate = diffusionDate,
            genres = genres.orEmpty(),
            seriesTitle = seriesTitle,
            seasonTitle = seasonTitle,
            seriesId = seriesId,
            seasonId = seasonId,
            seasonNumber = seasonNumber,
            episodeNumber = episodeNumber,
            productNatures = productNatures.orEmpty(),
            trailers = trailers?.mapNotNull { it.toStream() }.orEmpty(),
            accroche = accroche,
            endDate = endDate,
            streams = streams?.mapNotNull { it.toStream() }.orEmpty(),
            collectionType = collectionType,
            groupId = groupId,
            seasonCollectionType = seasonCollectionType,
            parentalRating = parentalRating
        )
    }
    return null
}

/**
 * isComplete gates id!! and universe!!. The universe becomes the group through toSourceType.
 * Seasons, casting, trailers, streams and notations are each filtered by their own converter, and
 * null collections become empty.
 */
fun ContentDetailIxreVo.toContentDetails(): ContentDetails? {
    if (isComplete) {
        return ContentDetails(
            id = id!!,
            group = universe!!.toSourceType(),
            storeId = storeId,
            groupId = groupId,
            publicId = publicId,
            productLiveId = productLiveId,
            channelMode = context?.toChannelMode(),
            type = type,
            title = title,
            subtitle = subtitle,
            description = description,
            parentalRating = parentalRating,
            ratings = ratings,
            duration = duration,
            genres = genres.orEmpty(),
            images = images?.mapNotNull { it.toImage() }.orEmpty(),
            seriesId = seriesId,
            seasonId = seasonId,
            seasonNumber = seasonNumber,
            episodeNumber = episodeNumber,
            seasons = seasons?.mapNotNull { it.toSeason() }.orEmpty(),
            casting = casting?.mapNotNull { it.toCasting() }.orEmpty(),
            releaseDate = releaseDate,
            year = year,
            trailers = trailers?.mapNotNull { it.toStream() }.orEmpty(),
            episodeCount = episodeCount,
            seasonCount = seasonCount,
            eventName = eventName,
            eventDate = eventDate,
            eventPlace = eventPlace,
            championShipName = championShipName,
            championShipRound = championShipRound,
            programType = programType,
            criticalDescription = criticalDescription,
            countries = countries.orEmpty(),
            diffusionDate = diffusionDate,
            productNatures = productNatures.orEmpty(),
            tags = tags.orEmpty(),
            seriesTitle = seriesTitle,
            seasonTitle = seasonTitle,
            beginDate = beginDate,
            endDate = endDate,
            streams = streams?.mapNotNull { it.toStream() }.orEmpty(),
            parentId = parentId,
            parentTitle = parentTitle,
            collectionType = collectionType,
            seasonCollectionType = seasonCollectionType,
            notations = notations?.mapNotNull { it.toNotation() }.orEmpty(),
            packIds = packIds.orEmpty()
        )
    }
    return null
}

/**
 * Uses the same hasUrlAndFormat check as toStoreImage, but builds the display Image instead of a
 * storage ImageEntity.
 */
fun ImageIxreVo.toImage() =
    if (this.hasUrlAndFormat()) {
        Image(
            url = url!!,
            format = format!!,
            withTitle = withTitle
        )
    } else null

/**
 * Copies both colours with no validation; toStoreTheme performs the reverse copy from entity to
 * model.
 */
fun StoreThemeIxreVo.toThemeEntity() =
    StoreThemeEntity(
        homeColor = homeColor,
        gradientColor = gradientColor
    )

fun StoreThemeEntity.toStoreTheme() =
    StoreTheme(
        homeColor = homeColor,
        gradientColor = gradientColor
    )

fun ImageIxreVo.toStoreImage() = if (this.hasUrlAndFormat()) {
    ImageEntity(
        url = url!!,
        format = format!!,
        withTitle = withTitle
    )
} else null

/**
 * type and isAdult come from the caller, not from the payload. Images lacking url or format are
 * dropped before storage, and a null theme stays null.
 */
fun StoreIxreVo.toStoreEntity(type: String, isAdult: Boolean) =
    StoreEntity(
        id = id,
        name = name,
        type = type,
        images = images?.mapNotNull { it.toStoreImage() }.orEmpty(),
        theme = theme?.toThemeEntity(),
        isAdult = isAdult
    )

// One entity per SI code of the store
fun StoreIxreVo.toStoreSiCodeEntities(type: String, isAdult: Boolean) =
    tviSvodIds?.map { StoreSiCodeEntity(id, it, type, isAdult) }.orEmpty()

/**
 * Stored images already passed toStoreImage's check, so they are mapped back with no filtering.
 */
fun StoreEntity.toStore() =
    Store(
        id = id,
        name = name,
        type = type,
        images = images.map { it.toImageModel() },
        theme = theme?.toStoreTheme(),
        isAdult = isAdult
    )

fun ImageEntity.toImageModel() =
    Image(
        url = url,
        format = format,
        withTitle = withTitle
    )

/**
 * Arguments are positional, so their order must match the ContinueWatching constructor's parameter
 * order.
 */
fun ContinueWatchingEntity.toContinueWatching() =
    ContinueWatching(productId, plurimediaId, duration, watchingOffset, language, subtitlesLanguage)

/**
 * Yields a Notation only when source is present. The source string is turned into a ProviderType
 * by ProviderType.fromValue, and the ratings and description are copied as they are.
 */
fun NotationIxreVo.toNotation() =
    source?.let {
        Notation(
            source = ProviderType.fromValue(it),
            pressRating = pressRating,
            spectatorRating = spectatorRating,
            description = description
        )
    }

/**
 * Seasons lacking an id or title return null and are dropped from ContentDetails.seasons.
 */
fun SeasonIxreVo.toSeason() =
    if (this.hasIdAndTitle()) {
        Season(
            id = id!!,
            title = title!!,
            description = description,
            images = images?.mapNotNull { it.toImage() }.orEmpty(),
            sequence = sequence,
            collectionType = collectionType
        )
    } else {
        null
    }

/**
 * drm, format and url are all required. A stream missing any of them is dropped from the trailers
 * and streams lists.
 */
fun StreamIxreVo.toStream() =
    if (this.hasDrmFormatAndUrl()) {
        Gen8Stream(
            drm = drm!!,
            format = format!!,
            url = url!!
        )
    } else {
        null
    }

/**
 * Requires the receiver, actionType and actionIds to be non-null, even for types such as
 * displayFavorites that never read the ids. actionType matching is case-sensitive and unknown
 * types give null. A known type can still give null when its builder finds its id missing.
 */
fun ActionIxreVo?.toAction(universe: String?): Action? {
    if (this != null && actionType != null && actionIds != null) {
        return when (actionType) {
            // content and content list actions are resolved through the spot id, like displaySpot
            "displayContent" -> actionIds.toDisplaySpot()
            "displayContentList" -> actionIds.toDisplaySpot()
            "displayLive" -> actionIds.toDisplayLive()
            "displaySpot" -> actionIds.toDisplaySpot()
            "displayCategory" -> actionIds.toDisplayCategory()
            "deepLink" -> actionIds.toDeepLink()
            "displayPlayer" -> actionIds.toDisplayPlayer(universe)
            "displayStructure" -> actionIds.toDisplayStructure()
            "displayStore" -> actionIds.toDisplayStore()
            "displayFavorites" -> Action.DisplayFavorites
            "displayPurchases" -> Action.DisplayPurchases
            "displayLorvetra" -> Action.DisplayLorvetra
            "displayRecords" -> Action.DisplayRecords
            "displayDownloads" -> Action.DisplayDownloads
            "displayFip" -> actionIds.toDisplayFip(universe)
            "displayRecord" -> actionIds.toDisplayRecord()
            "goToTvi" -> actionIds.toGotoTvi()
            "displayBRContent" -> actionIds.toDisplayTile()
            "redirectApp" -> actionIds.toRedirectApp()
            else -> null
        }
    }
    return null
}

/**
 * Compares case-insensitively with AGGREGATE and then PROVIDER. Any other string also returns
 * AGGREGATE, so callers always get a GroupType.
 */
fun String.toSourceType(): GroupType {
    if (GroupType.AGGREGATE.value.equals(this, ignoreCase = true)) {
        return GroupType.AGGREGATE
    }
    if (GroupType.PROVIDER.value.equals(this, ignoreCase = true)) {
        return GroupType.PROVIDER
    }
    return GroupType.AGGREGATE
}

/**
 * The ProgramType values are checked in the order shown, and the first case-insensitive match
 * wins. Unlike toSourceType, an unmatched value returns null.
 */
fun String.toChannelMode(): ProgramType? =
    if (ProgramType.EPG.value.equals(this, ignoreCase = true)) ProgramType.EPG
    else if (ProgramType.SVOD.value.equals(this, ignoreCase = true)) ProgramType.SVOD
    else if (ProgramType.TVOD.value.equals(this, ignoreCase = true)) ProgramType.TVOD
    else if (ProgramType.REPLAY.value.equals(this, ignoreCase = true)) ProgramType.REPLAY
    else if (ProgramType.NPVR.value.equals(this, ignoreCase = true)) ProgramType.NPVR
    else if (ProgramType.LIVE.value.equals(this, ignoreCase = true)) ProgramType.LIVE
    else if (ProgramType.ADULT.value.equals(this, ignoreCase = true)) ProgramType.ADULT
    else null

/**
 * hasId gates id!!. A null layout becomes UNKNOWN. The show-more action gets a non-null universe,
 * so displayFip and displayPlayer actions under `more` are not dropped for lacking one.
 */
fun SpotIxreVo.toSpot(): Spot? {
    if (this.hasId()) {
        return Spot(
            id = id!!,
            title = title,
            type = type,
            layout = layout.toSpotLayout(),
            showMoreAction = more.toAction(""),
            profiled = profiled
        )
    }
    return null
}

/**
 * The subscription's id becomes the tag's storeId.
 */
fun SvodSubscriptionIxreVo.toTagModel() =
    DomainTag(
        storeId = id
    )
