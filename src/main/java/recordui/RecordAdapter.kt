/*
 * Feeds a RecyclerView with a header row followed by one Compose-rendered row per Record. The
 * record list and the focused record come in through updateRecords and selectRecord, and either
 * call rebinds the whole list. Each RecordViewHolder fills its ComposeView with a RecordView. It
 * works out focus by comparing its record with the adapter's selectedRecord, and reads channel,
 * deletability and selection state from RecordsViewModel. Row actions go either to the view model
 * (stop, keep, select and deselect) or to the optional RecordActionListener (watch, stop, delete),
 * and fromPlayer hides the actions and forces the dark theme.
 */
package recordui

import record.RecordAction
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.RecyclerView
import com.dalrera.android.tv.record.model.Record
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import app.records.screen.RecordsViewModel
import app.records.screen.RecordView
import app.glide.Ids
import app.glide.LayoutResources
import ui.theme.Gen8Sizes
import ui.theme.Gen8Theme
import ui.theme.isGen8InDarkTheme

class RecordAdapter(
    private val recordsViewModel: RecordsViewModel,
    private val onRecordClickListener: RecordActionListener?,
    private val fromPlayer: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(RecordAdapter::class.java)
    }

    /**
     * Compared by equality with each holder's record during bind to decide which row is drawn as
     * focused.
     */
    private var selectedRecord: Record? = null
    private var records = listOf<Record>()

    private enum class ViewType { HEADER, RECORD }

    interface RecordActionListener {
        fun onWatch(record: Record) {}
        fun onStop(record: Record) {}
        fun onDelete(record: Record)
    }

    /**
     * Replaces both the list and the focus in one step, so any list change redraws every row.
     */
    fun updateRecords(records: List<Record>, selectedRecord: Record?) {
        this.records = records
        this.selectedRecord = selectedRecord
        notifyDataSetChanged()
    }

    /**
     * The equality check skips a full rebind when the same record is selected again.
     */
    fun selectRecord(record: Record) {
        if (record != selectedRecord) {
            selectedRecord = record
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        // The extra slot is the header, so an empty list still shows one row.
        return records.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // The enum ordinal serves as the view type and is turned back into the enum in
        // onCreateViewHolder, so reordering ViewType changes nothing as long as both sides use the
        // same enum.
        return if (position == 0) ViewType.HEADER.ordinal else ViewType.RECORD.ordinal
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Position 0 is the header, so records are shifted by one
        if (viewHolder is RecordViewHolder) {
            // For example, adapter position 3 maps to records[2].
            val record = records[position - 1]
            viewHolder.bind(record)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (ViewType.values()[viewType]) {
            ViewType.RECORD -> RecordViewHolder(
                LayoutInflater.from(parent.context).inflate(LayoutResources.record_item, parent, false)
            )

            ViewType.HEADER -> HeaderViewHolder(
                LayoutInflater.from(parent.context).inflate(LayoutResources.record_header, parent, false)
            )
        }
    }

    inner
    class RecordViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Throws at holder creation if the inflated layout has no view with this id.
         */
        private val composeView: ComposeView = itemView.findViewById<ComposeView>(Ids.record_compose_view)!!
        private var record: Record? = null

        fun bind(record: Record) {
            this.record = record
            composeView.setContent {
                // Rows shown from the player always use the dark theme, whatever the system
                // setting is.
                Gen8Theme(darkTheme = fromPlayer || isGen8InDarkTheme()) {
                    val modifier = Modifier.padding(bottom = Gen8Sizes.instance.paddingS)
                    val channel = recordsViewModel.getChannel(record)
                    val canDelete = recordsViewModel.canDeleteRecord(record)
                    val focused = this@RecordViewHolder.record == selectedRecord
                    val showActions = !fromPlayer
                    val isSelected = recordsViewModel.isSelected(record)

                    RecordView(
                        modifier,
                        record,
                        channel,
                        canDelete,
                        focused,
                        { action ->
                            when (action) {
                                RecordAction.WATCH -> onRecordClickListener?.onWatch(record)
                                RecordAction.STOP -> recordsViewModel.stopRecord(record)
                                RecordAction.KEEP -> recordsViewModel.keepRecord(itemView.context, record)
                                // The record is marked as selected in the view model before the
                                // listener is told, so the listener sees it already selected.
                                RecordAction.DELETE -> {
                                    recordsViewModel.selectRecord(record)
                                    onRecordClickListener?.onDelete(record)
                                }
                                else -> {}
                            }
                        },
                        { onRecordClickListener?.onStop(it) },
                        showActions = showActions,
                        false,
                        selectable = isSelected,
                        onDeleteSelected = {
                            if (it) {
                                // The flag from RecordView decides whether the record is added to
                                // or removed from the view model's selection.
                                recordsViewModel.selectRecord(record)
                            } else {
                                recordsViewModel.deselectRecord(record)
                            }
                        }
                    )
                }
            }
        }
    }

    inner
    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
