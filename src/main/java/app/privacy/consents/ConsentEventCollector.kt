/*
 * Dispatches each view-model UI event to its effect: privacy responses go to the optional
 * listener, toast events become an Android toast, close requests notify the listener and then run
 * onClose, and log events return to the view model; any other event type is ignored.
 */
package app.privacy.consents

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.flow.FlowCollector
import privacy.ui.PrivacyScreenListener

internal class ConsentEventCollector(
  private val listener: PrivacyScreenListener?,
  private val context: Context,
  private val onClose: () -> Unit,
  private val viewModel: PrivacyConsentsViewModel
) : FlowCollector<PrivacyConsentsViewModel.UiEvent> {
  override suspend fun emit(value: PrivacyConsentsViewModel.UiEvent) {
    if (value is PrivacyConsentsViewModel.UiEvent.OnPrivacyResponseReceived) {
      listener?.onActionRequested(value.parcours, value.privacyDataResponse)
    } else if (value is PrivacyConsentsViewModel.UiEvent.ShowToastEvent) {
      Toast.makeText(context, value.text.asString(context), value.duration).show()
    } else if (value is PrivacyConsentsViewModel.UiEvent.CloseRequestedEvent) {
      // With a null listener only the onClose lambda runs, so the host still closes.
      listener?.onClose()
      onClose()
    } else if (value is PrivacyConsentsViewModel.UiEvent.LogUserActionStat) {
      viewModel.logUserAction(value.text)
    }
  }
}
