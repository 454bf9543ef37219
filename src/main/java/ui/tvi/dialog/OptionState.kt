/*
 * Models the outcomes the option-selection dialog can show: idle, an error, no option, or a list
 * of options. Only HasOption requires non-null authorized access, while Error and NoOption accept
 * null.
 */
package ui.tvi.dialog

import app.deeplink2.ErrorMessage
import com.dalrera.android.tv.tvi.model.TviMetaOption
import com.welvelia.android.gen8.core.model.TviServiceAccess

sealed interface OptionState {
    data class Error(
        val tviServiceAccessAuthorized: TviServiceAccess.Authorized?,
        val errorMessage: ErrorMessage,
    ) : OptionState

    object Idle : OptionState

    data class NoOption(
        val tviServiceAccessAuthorized: TviServiceAccess.Authorized?,
    ) : OptionState

    data class HasOption(
        val tviServiceAccessAuthorized: TviServiceAccess.Authorized,
        val options: List<TviMetaOption>,
    ) : OptionState
}
