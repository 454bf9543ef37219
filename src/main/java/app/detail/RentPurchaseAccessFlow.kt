/*
 * Emits one AccessState into a LiveData builder scope, taken from the view model's rent or
 * purchase access lookup with the given flags.
 */
package app.detail

import android.content.Context
import androidx.lifecycle.LiveDataScope
import app.account2.ServiceAccessDataService
import app.deeplink2.AccessState

suspend fun LiveDataScope<AccessState>.emitRentPurchaseAccess(
    viewModel: ContentDetailViewModel,
    context: Context,
    isMiniplayerKnownOn: Boolean,
    isFirstSubscriptionCallSuccess: Boolean
) {
    emit(viewModel.serviceAccessDataService.getRentPurchaseServiceAccess(context, isMiniplayerKnownOn, isFirstSubscriptionCallSuccess))
}
