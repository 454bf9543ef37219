/*
 * Chooses the list the screen is showing: page 0 of the pager yields the active records, and every
 * other page yields the terminated ones.
 */
package app.records.screen

import androidx.compose.runtime.State
import com.dalrera.android.tv.record.model.Record
import com.google.accompanist.pager.PagerState

private class RecordsListSupplier(
    private val pagerState: PagerState,
    private val activeRecords: State<List<Record>>,
    private val terminatedRecords: State<List<Record>>
) : () -> List<Record> {
    override fun invoke(): List<Record> = if (pagerState.currentPage == 0) activeRecords.value else terminatedRecords.value
}
