/*
 * Loads screen actions once, telling loadActions whether any records are displayed right now and
 * sending the result to function through RecordsListCallback.
 */
package app.records.screen

import android.content.Context
import app.deeplink2.ScreenAction
import com.dalrera.android.tv.record.model.Record

internal fun showRecordsOnStart(
    context: Context,
    vm: RecordsViewModel,
    displayedRecords: androidx.compose.runtime.State<List<Record>>,
    function: (List<ScreenAction>) -> Unit
) {
    loadActions(
        context,
        vm,
        displayedRecords.value.isNotEmpty(),
        RecordsListCallback(function)
    )
}
