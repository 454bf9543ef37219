package selriria

import app.deeplink2.ErrorMessage
import app.glide.StringResources
import app.parc.error.TviSubscribedOption
import com.welvelia.android.gen8.core.model.TviServiceAccess

/**
 * What the subscribed TV options screen's view model holds; [toSelriRiaState] turns it into what
 * the screen shows. Loading wins; options need the authorized access they were fetched for.
 */
internal data class SelriRiaUiState(
    val isLoading: Boolean = false,
    val tviServiceAccess: TviServiceAccess.Authorized? = null,
    val selriRia: List<TviSubscribedOption>? = null,
    val errorMessage: ErrorMessage? = null,
) {
    fun toSelriRiaState(): SelriRiaState = when {
        isLoading -> SelriRiaState.Loading
        tviServiceAccess != null && selriRia != null -> SelriRiaState.HasSelriRia(tviServiceAccess, selriRia)
        else -> SelriRiaState.NoSubscribedOption(tviServiceAccess, errorMessage ?: ErrorMessage(StringResources.selriRiaError))
    }
}
