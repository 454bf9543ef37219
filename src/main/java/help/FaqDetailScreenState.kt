package help

import app.deeplink2.ErrorMessage
import com.dalrera.android.tv.faq.model.FaqEntry

/**
 * Exactly one of these states is shown. They are built by FaqEntryViewModelState.toScreenState().
 */
internal sealed interface FaqDetailScreenState {
    /* Screen is showing that data are loading */
    object Loading : FaqDetailScreenState

    /* Screen is showing that no entry is available */
    data class NoEntry(val errorMessage: ErrorMessage) : FaqDetailScreenState

    /* Screen is showing the detail of the entry passed in parameters */
    data class Entry(val entry: FaqEntry.FaqDetailsEntry) : FaqDetailScreenState
}
