/*
 * Maps a record action to its effect for one record fixed at construction, as a plain function
 * type; actions without a branch fall into the empty else and do nothing.
 */
package app.records.screen

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.dalrera.android.tv.record.model.Record
import record.RecordAction

internal class RecordActionHandler(
    private val onWatch: (Record) -> Unit,
    private val record: Record,
    private val context: Context,
    private val vm: RecordsViewModel,
    private val dialogState: MutableState<Boolean>
) : (RecordAction) -> Unit {
    override fun invoke(action: RecordAction) {
        when (action) {
            RecordAction.WATCH -> onWatch(record)
            RecordAction.UPDATE -> Toast.makeText(context, "Show update", Toast.LENGTH_SHORT).show()
            RecordAction.STOP -> vm.stopRecord(record)
            // Selecting before raising the flag means the record is already in the selection when
            // dialogState turns true.
            RecordAction.DELETE -> {
                vm.selectRecord(record)
                dialogState.value = true
            }

            RecordAction.KEEP -> vm.keepRecord(context, record)
            else -> {}
        }
    }
}
