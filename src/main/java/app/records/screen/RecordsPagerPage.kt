/*
 * Draws one page of the records pager, either as an empty-state message or as a fixed-column grid
 * of record cards. The class receives State handles and callbacks from its caller, and renderPage
 * reads them during composition, so changes to those states recompose the page. Pull-to-refresh
 * wraps the whole page and asks the view model for a forced update.
 */
package app.records.screen

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.dalrera.android.tv.record.model.Record
import com.google.accompanist.pager.PagerScope
import com.google.accompanist.pager.PagerState
import app.glide.StringResources
import ui.theme.Gen8Sizes
import ui.theme.Gen8ThemeValues

/**
 * Content of one pager page.
 * Holds grid rendering and pull-to-refresh logic.
 */
internal class RecordsPagerPage(
    private val isUpdating: Boolean,
    private val activeRecords: State<List<Record>>,
    private val terminatedRecords: State<List<Record>>,
    private val viewModel: RecordsViewModel,
    private val pagerState: PagerState,
    private val columnCount: State<Int>,
    private val onRecord: (Record) -> Unit,
    private val context: Context,
    private val dialogOpen: MutableState<Boolean>
) {

    @OptIn(ExperimentalMaterialApi::class)
    @Composable
    fun PagerScope.renderPage(page: Int) {
        // Index 0 means active records; any other index falls back to terminated records, the same
        // rule RecordsListSupplier uses.
        val records = if (page == 0) activeRecords.value else terminatedRecords.value

        // isUpdating is a plain Boolean fixed at construction, so the refresh state only sees a
        // new value when a new RecordsPagerPage is built; onRefresh passes true to updateRecords.
        val state = rememberPullRefreshState(
            isUpdating,
            onRefresh = WrapperAction { viewModel.updateRecords(true) }
        )

        // pullRefresh sits on this Box so the gesture works over both the grid and the empty view;
        // the bottom padding reserves one button height.
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .padding(bottom = Gen8Sizes.buttonHeight)
                .pullRefresh(state),
            contentAlignment = Alignment.TopStart
        ) {
            // An empty list shows the empty-state message that matches the page instead of an
            // empty grid.
            if (records.isEmpty()) {
                NoRecordView(
                    if (page == 0) StringResources.emptyActiveRecords else StringResources.emptyTerminatedRecords
                )
            } else {
                // The column count is read from State, so a width change recomposes the grid with
                // the new count.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(columnCount.value),
                    contentPadding = PaddingValues(
                        Gen8ThemeValues.dimens.paddingStart,
                        Gen8ThemeValues.dimens.paddingTop,
                    ),
                    reverseLayout = false,
                    verticalArrangement = Arrangement.spacedBy(Gen8Sizes.paddingS),
                    horizontalArrangement = Arrangement.spacedBy(Gen8ThemeValues.dimens.paddingEnd)
                ) {
                    // Keys come from RecordKeyFormatter over the same list, so the grid keeps item
                    // state when records move; keys must be unique within the page.
                    items(
                        count = records.size,
                        key = RecordKeyFormatter(records)
                    ) { index ->
                        val record = records[index]
                        // Callbacks are built for each record: a click goes to
                        // RecordActionHandler, the actions button to RecordDialogOpener and delete
                        // confirmation to RecordDeleteConfirm.
                        RecordView(
                            record = record,
                            channel = viewModel.getChannel(record),
                            canDeleteFlow = viewModel.canDeleteRecord(record),
                            onRecordClick = RecordActionHandler(onRecord, record, context, viewModel, dialogOpen),
                            onRecordActionsClick = RecordDialogOpener(record, context, onRecord, viewModel, dialogOpen),
                            editing = viewModel.isEditingFlag(),
                            selectable = viewModel.isSelected(record),
                            onDeleteSelected = RecordDeleteConfirm(viewModel, record)
                        )
                    }
                }
            }

            // The indicator is the last child of the Box, so it is drawn on top of the grid or
            // empty view.
            PullRefreshIndicator(isUpdating, state, Modifier.align(Alignment.TopCenter))
        }
    }

}
