package help

import app.deeplink2.ErrorMessage
import com.dalrera.android.tv.faq.model.FaqEntry

/**
 * Built by FaqListViewModelState.toScreenState(). Entries may hold an empty list, which is not
 * turned into NoEntry.
 */
internal sealed interface FaqListScreenState {

    /* Screen is showing a list of entry passed in parameter */
    data class Entries(val entries: List<FaqEntry>) : FaqListScreenState

    /* Screen is showing that data are loading */
    object Loading : FaqListScreenState

    /* Screen is showing that no entries is available */
    data class NoEntry(val errorMessage: ErrorMessage) : FaqListScreenState

}
