package app.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import app.model.ApiResult
import app.model.Outcome
import app.model2.AppError
import app.model2.ProgramType
import com.dalrera.android.tv.gen8.model.ContentDetails
import com.dalrera.android.tv.gen8.model.Store
import com.dalrera.android.tv.gen8.model.content.option.PlayableItem
import com.dalrera.android.tv.v2.model.MultiDrmMediaStream
import com.welvelia.android.gen8.core.Gen8Application
import com.welvelia.android.gen8.core.model.Gen8MediaContent
import kotlinx.coroutines.Dispatchers

/*
 * The playback side of the content detail page's view model, used by the player the page hosts
 * (app.player.PlaybackFragment, which shares the page's view model).
 */

/** The contents of a pack read at once to find the movie after the one playing. */
private const val PACK_PAGE_SIZE = 50

/**
 * The media content a stream of [details] carries: the product played (else the content), its
 * title, universe and images, and the store and offer it is played from.
 */
fun ContentDetailViewModel.getGen8MediaContent(details: ContentDetails, store: Store?, offerId: String?, productId: String?): Gen8MediaContent =
    Gen8MediaContent(productId ?: details.id, details.title ?: "", details.group.value, details.images, details.groupId, store?.id, store?.name, offerId, null)

/**
 * The stream of [playableItem] from its offer's DRM stream list, with [entitlementId] (the media key
 * the item resolved to) and, for a replay, its ad tag; [duration] is the content's duration.
 */
fun ContentDetailViewModel.getContentMultiDrmMediaStream(
    mediaContent: Gen8MediaContent?,
    playableItem: PlayableItem,
    entitlementId: String,
    duration: Int?
): LiveData<Outcome<MultiDrmMediaStream, ApiResult<String>>> {
    val streamDataService = getApplication<Gen8Application>().sessionManager.streamDataService
    return liveData(Dispatchers.IO) {
        emit(streamDataService.getContentMultiDrmMediaStream(mediaContent, playableItem, entitlementId, duration))
    }
}

/**
 * The movie after [contentId] in the pack [packId], in the pack's order; a failure when it is the
 * last one or the pack cannot be read.
 */
fun ContentDetailViewModel.getNextMovie(
    @Suppress("UNUSED_PARAMETER") contentClass: ProgramType,
    contentId: String,
    packId: String
): LiveData<Outcome<ContentDetails, ApiResult<AppError>>> = liveData(Dispatchers.IO) {
    when (val contents = contentDataService.getPackContents(packId, 0, PACK_PAGE_SIZE)) {
        is Outcome.Success -> {
            val movies = contents.value.results
            val next = movies.getOrNull(movies.indexOfFirst { it.id == contentId } + 1)
                ?.takeIf { movies.any { it.id == contentId } }
            emit(
                if (next != null) Outcome.Success(next)
                else Outcome.Failure(ApiResult.AppError(AppError.MessageError("No next movie")))
            )
        }
        is Outcome.Failure -> emit(Outcome.Failure(contents.error))
    }
}

/**
 * Reports that the account reached its device limit: the player shows the limit message when it
 * comes back (the flag MaxDevicesViewModel reads).
 */
fun ContentDetailViewModel.reportError() {
    cacheProvider.setReady(true)
}
