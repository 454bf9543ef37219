/*
 * Maps view model UI events to side effects. Dismiss goes through openStore, ShowToastEvent shows
 * its toast, and other events are ignored.
 */
package nps

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.flow.FlowCollector

class NpsEventEmitter(private val context: Context) : FlowCollector<NpsViewModel.UiEvent> {
    override suspend fun emit(value: NpsViewModel.UiEvent) {
        if (value is NpsViewModel.UiEvent.Dismiss) {
            openStore(context)
        } else if (value is NpsViewModel.UiEvent.ShowToastEvent) {
            Toast.makeText(context, value.message, value.duration).show()
        }
    }
}
