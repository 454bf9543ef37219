package app.broadcast.rail

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.content.options.BroadcastOnItem
import app.deeplink2.Gen8BroadcastOnItem
import app.deeplink2.toGen8BroadcastOnItem
import app.extension.makeGone
import app.extension.makeVisible
import app.glide.Ids
import app.glide.StringResources
import app.reminder2.ReminderViewModel
import recordui.RecordViewModel
import org.slf4j.LoggerFactory

/**
 * View holder for broadcast epg items rail; is a list of broadcast epg items that can
 * be expanded to see all the items.
 */
class BroadcastRailViewHolder(
    view: View,
    private val fragment: Fragment,
    recordViewModel: RecordViewModel,
    reminderViewModel: ReminderViewModel,
    onBroadcastOnListener: DetailCallbacks
) : RecyclerView.ViewHolder(view) {

    companion object {
        private val LOG = LoggerFactory.getLogger(BroadcastRailViewHolder::class.java)
    }

    // Broadcast rail
    private val railTitle: TextView = itemView.findViewById(Ids.RAIL_TITLE)
    private val railRecycler: RecyclerView = itemView.findViewById(Ids.RAIL_RECYCLER)
    /**
     * Each rail holder owns its own adapter. It is created once and reused across binds.
     */
    private var adapter: BroadcastRailAdapter

    // Init
    init {
        railTitle.text = itemView.context.getString(StringResources.RAIL_TITLE)
        railRecycler.layoutManager = LinearLayoutManager(
            itemView.context,
            LinearLayoutManager.VERTICAL, false
        )
        adapter = BroadcastRailAdapter(fragment, recordViewModel, reminderViewModel)
        adapter.listener = onBroadcastOnListener
        railRecycler.adapter = adapter

        // Hide views
        railRecycler.makeGone()
        railTitle.makeGone()
    }

    fun bind(broadcastOnItemList: List<BroadcastOnItem>?) {
        // Items that fail conversion are dropped. Duplicates by (epgId, startDate) keep the first
        // occurrence. The result is ordered by start time, then by channel title.
        val broadcastOnItems = broadcastOnItemList?.mapNotNull {
            // Convert to Gen8 BroadcastOnItem, discarding items that can't be converted.
            it.toGen8BroadcastOnItem()
        }?.distinctBy {
            // Remove duplicates with the same epg and start date.
            Pair(it.epgId, it.startDate)
        }?.sortedWith((compareBy(Gen8BroadcastOnItem::startDate, Gen8BroadcastOnItem::channelTitle)))

        // A null or empty result hides the rail, and the adapter keeps its previous list.
        if (broadcastOnItems.isNullOrEmpty()) {
            // Hide views
            railRecycler.makeGone()
            railTitle.makeGone()
        } else {
            // Set adapter
            railRecycler.makeVisible()
            railTitle.makeVisible()
            adapter.setBroadcasts(broadcastOnItems)
        }
    }
}
