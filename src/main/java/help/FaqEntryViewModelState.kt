/*
 * Keeps the detail loading flag and loaded entry, and maps the pair onto one detail screen state.
 */
package help

import app.glide.StringResources
import com.dalrera.android.tv.faq.model.FaqEntry

internal data class FaqEntryViewModelState(
    val isLoading: Boolean = false,
    val entry: FaqEntry.FaqDetailsEntry? = null
) {
    fun toScreenState(): FaqDetailScreenState {
        return when {
            // A held entry outranks isLoading, so a reload keeps showing the current entry.
            isLoading && entry == null -> FaqDetailScreenState.Loading
            // Not loading and no entry gives a generic error with retry.
            entry == null -> FaqDetailScreenState.NoEntry(errorMessage = app.deeplink2.ErrorMessage(
                messageId = StringResources.errorGeneric,
                showRetryButton = true
            ))
            else -> FaqDetailScreenState.Entry(entry)
        }
    }
}
