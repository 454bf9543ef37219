/*
 * Replaces the view model's selection with every record held in the given state, read at the
 * moment of the click.
 */
package app.records.screen

import com.dalrera.android.tv.record.model.Record

internal class SelectRecordsAction(
    private val vm: RecordsViewModel,
    private val records: androidx.compose.runtime.State<List<Record>>
) : () -> Unit {
    override fun invoke() = vm.replaceSelection(records.value)
}
