package ui.tvi.dialog

import app.deeplink2.ErrorMessage
import com.dalrera.android.tv.tvi.model.TviMetaOption
import com.welvelia.android.gen8.core.model.TviServiceAccess

/**
 * The state SelectMetaOptionDialogViewModel keeps while it looks up the TV options of a locked
 * channel, turned into the [OptionState] the dialog shows.
 */
internal data class UiState(
    val loading: Boolean = false,
    val authorized: TviServiceAccess.Authorized? = null,
    val options: List<TviMetaOption> = emptyList(),
    val errorMessage: ErrorMessage? = null,
    val noEligibleOption: Boolean = false,
) {
    fun toOptionState(): OptionState = when {
        loading -> OptionState.Idle
        errorMessage != null -> OptionState.Error(authorized, errorMessage)
        authorized == null || noEligibleOption || options.isEmpty() -> OptionState.NoOption(authorized)
        else -> OptionState.HasOption(authorized, options)
    }
}
