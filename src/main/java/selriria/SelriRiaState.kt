/*
 * Models the three states the options view can be in: loading, a list of subscribed options with
 * its authorized access, or an error whose access may be absent.
 */
package selriria

import app.deeplink2.ErrorMessage
import app.parc.error.TviSubscribedOption
import com.welvelia.android.gen8.core.model.TviServiceAccess

internal sealed interface SelriRiaState {
    object Loading : SelriRiaState

    data class HasSelriRia(
        val tviServiceAccessAuthorized: TviServiceAccess.Authorized,
        val selriRia: List<TviSubscribedOption>
    ) : SelriRiaState

    data class NoSubscribedOption(
        val tviServiceAccessAuthorized: TviServiceAccess.Authorized?,
        val errorMessage: ErrorMessage
    ) : SelriRiaState
}
