/*
 * Closes the dialog, then clears the record selection unless the view model reports that editing
 * mode is on.
 */
package app.records.screen

import androidx.compose.runtime.MutableState

private class DismissDialogIfIdle(private val viewModel: RecordsViewModel, private val dialogOpen: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { dialogOpen.value = false; if (!viewModel.isEditingFlag()) viewModel.clearSelection() }
}
