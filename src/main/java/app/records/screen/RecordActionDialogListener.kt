/*
 * Routes an action picked in the record action dialog to its effect for the one record given at
 * construction. Watching goes to onWatch, and stopping and keeping go to the view model. Deleting
 * marks the record selected, then raises dialogState so a confirmation can show.
 */
package app.records.screen

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.MutableState
import app.recordupdate.RecordUpdateFragment
import com.dalrera.android.tv.record.model.Record
import com.welvelia.android.gen8.core.app.record.dto.UpdateRecordDto
import record.RecordAction
import rf.RecordActionListener

internal class RecordActionDialogListener(
    private val onWatch: (Record) -> Unit,
    private val record: Record,
    private val context: Context,
    private val vm: RecordsViewModel,
    private val dialogState: MutableState<Boolean>
) : RecordActionListener {
    override fun onActionSelected(action: RecordAction) {
        when (action) {
            RecordAction.WATCH -> onWatch(record)
            RecordAction.UPDATE -> {
                // Opens the update sheet on the activity's fragment manager, tagged with its
                // class's simple name; context must be an AppCompatActivity or the cast throws.
                RecordUpdateFragment.FACTORY.newInstance(
                    UpdateRecordDto.fromRecord(record)
                )
                    .show(
                        (context as AppCompatActivity).supportFragmentManager,
                        RecordUpdateFragment::class.java.simpleName
                    )
            }

            RecordAction.STOP -> vm.stopRecord(record)
            RecordAction.DELETE -> {
                vm.selectRecord(record)
                dialogState.value = true
            }

            RecordAction.KEEP -> vm.keepRecord(context, record)
            else -> {}
        }
    }
}
