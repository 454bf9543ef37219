/*
 * Looks up the episode that follows the given one and publishes the outcome. Replays use an
 * explicit ascending sort by diffusion date with the episode-number override off. Every other
 * program type uses the service's default ordering.
 */
package app.detail

import androidx.lifecycle.MutableLiveData
import app.model.ApiResult
import app.model.Outcome
import app.model2.AppError
import app.model2.ProgramType
import app.model2.SortMode
import app.model2.SortOrder
import com.dalrera.android.tv.gen8.model.ContentDetails
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun nextEpisodeCoroutine(
    contentClass: ProgramType,
    viewModel: ContentDetailViewModel,
    playableCorId: String,
    playableProdId: String,
    playableEpisodeId: String,
    data: MutableLiveData<Outcome<ContentDetails?, ApiResult<AppError>>>
) {
    // The service call runs on the caller's dispatcher; only the LiveData write moves to Main.
    val newEpisode =
        if (contentClass != ProgramType.REPLAY) {
            viewModel.contentDataService.getNextEpisode(
                playableCorId,
                playableProdId,
                playableEpisodeId
            )
        } else {
            viewModel.contentDataService.getNextEpisode(
                playableCorId,
                playableProdId,
                playableEpisodeId,
                SortOrder.ASC,
                SortMode.DIFFUSION_DATE,
                overrideSortByEpisodeNumber = false
            )
        }
    // LiveData value is set on the main thread
    withContext(Dispatchers.Main) {
        data.value = newEpisode
    }
}
