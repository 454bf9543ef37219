/*
 * Closes the dialog by clearing its flag, then asks the view model to delete records using the
 * context.
 */
package app.records.screen

import android.content.Context
import androidx.compose.runtime.MutableState

private class DismissDialogAndOpen(private val viewModel: RecordsViewModel, private val context: Context, private val dialogOpen: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { dialogOpen.value = false; viewModel.deleteRecords(context) }
}
