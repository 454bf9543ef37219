/*
 * Selects or deselects one fixed record in the view model: true selects and false deselects.
 */
package app.records.screen

import com.dalrera.android.tv.record.model.Record

internal class RecordDeleteConfirm(
    private val vm: RecordsViewModel,
    private val record: Record
) : (Boolean) -> Unit {
    override fun invoke(select: Boolean) {
        if (select) {
            vm.selectRecord(record)
        } else {
            vm.deselectRecord(record)
        }
    }
}
