package app.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import app.model.ApiResult
import app.model.Outcome
import com.dalrera.android.tv.gen8.model.Gen8Stream
import com.dalrera.android.tv.v2.model.MediaStream
import com.welvelia.android.gen8.core.Gen8Application
import com.welvelia.android.gen8.core.model.Gen8MediaContent
import kotlinx.coroutines.Dispatchers

/*
 * The trailer side of the content detail page's view model, used by the trailer player the page
 * hosts (ui.trailer.TrailerFragment, which shares the page's view model).
 */

/**
 * The clear (DRM-free) stream to play among [streams] (a content's trailers), carrying
 * [mediaContent]: the first one the player can play, else a failure.
 */
fun ContentDetailViewModel.getDrmClearMediaStream(
    mediaContent: Gen8MediaContent?,
    streams: List<Gen8Stream>
): LiveData<Outcome<MediaStream, ApiResult<String>>> {
    val streamDataService = getApplication<Gen8Application>().sessionManager.streamDataService
    return liveData(Dispatchers.IO) { emit(streamDataService.getGen8MediaStream(mediaContent, streams)) }
}
