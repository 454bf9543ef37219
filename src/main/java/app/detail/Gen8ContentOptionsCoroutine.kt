/*
 * Fetches the offer options for an asset and content class from the transaction data service and
 * emits the result once into the LiveData builder scope.
 */
package app.detail

import androidx.lifecycle.LiveDataScope
import app.model.ApiResult
import app.model.Outcome
import app.model2.AppError
import app.model2.GroupType
import app.content.options.Gen8ContentOptions

internal suspend fun gen8ContentOptionsCoroutine(
    scope: LiveDataScope<Outcome<Gen8ContentOptions, ApiResult<AppError>>>,
    assetId: String,
    contentClass: GroupType,
    viewModel: ContentDetailViewModel
) {
    scope.emit(
        viewModel.transactionDataService.getOffer(assetId, contentClass)
    )
}
