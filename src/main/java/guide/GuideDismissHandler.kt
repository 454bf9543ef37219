/*
 * On dismiss, resets the shared all-channels-checked state to false and ignores the passed value.
 */
package guide

import androidx.compose.runtime.MutableState

class GuideDismissHandler(
    private val allChannelsChecked: MutableState<Boolean>
) {

    fun onDismiss(it: Any) {
        allChannelsChecked.value = false
    }
}
