/*
 * Emits one content-details outcome into a LiveData builder scope, taken from the view model's
 * cache provider, which returns cached details or asks the data service for them.
 */
package app.detail

import androidx.lifecycle.LiveDataScope
import app.model.ApiResult
import app.model.Outcome
import app.model2.AppError
import app.model2.GroupType
import com.dalrera.android.tv.gen8.model.ContentDetails

internal suspend fun contentDetailCoroutine(
    scope: LiveDataScope<Outcome<ContentDetails, ApiResult<out AppError>>>,
    assetId: String,
    contentClass: GroupType,
    viewModel: ContentDetailViewModel
) {
    val details = viewModel.cacheProvider.getContentDetailsFromCacheOrDataService(assetId, contentClass)
    scope.emit(details)
}
