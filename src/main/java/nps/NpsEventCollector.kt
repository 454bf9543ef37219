/*
 * Routes each view model UI event to an NpsEventEmitter while collection runs.
 */
package nps

import android.content.Context

suspend fun NpsEventCollector(viewModel: NpsViewModel, context: Context) {
    viewModel.events.collect(NpsEventEmitter(context))
}
