/*
 * Sets the dialog flag to false and clears the selection only when the view model is not in
 * editing mode.
 */
package app.records.screen

import androidx.compose.runtime.MutableState

private class DismissMenuIfIdle(private val viewModel: RecordsViewModel, private val dialogOpen: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { dialogOpen.value = false; if (!viewModel.isEditingFlag()) viewModel.clearSelection() }
}
