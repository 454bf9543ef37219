/*
 * Opens the record action dialog for the record given at construction, wiring in a
 * RecordActionDialogListener that shares the same onWatch, view model and dialogState.
 */
package app.records.screen

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.MutableState
import com.dalrera.android.tv.record.model.Record
import rf.RecordActionDialogFragment

internal class RecordDialogOpener(
    private val record: Record,
    private val context: Context,
    private val onWatch: (Record) -> Unit,
    private val vm: RecordsViewModel,
    private val dialogState: MutableState<Boolean>
) : (Record) -> Unit {
    override fun invoke(clicked: Record) {
        // The dialog is shown through the activity's fragment manager and tagged with the dialog
        // class's simple name; context must be an AppCompatActivity or the cast throws.
        RecordActionDialogFragment.newInstance(
            record,
            RecordActionDialogListener(
                onWatch,
                record,
                context,
                vm,
                dialogState
            ),
            false
        )
            .show(
                (context as AppCompatActivity).supportFragmentManager,
                RecordActionDialogFragment::class.java.simpleName
            )
    }
}
