/*
 * Feeds a RecyclerView with at most two rows: a metadata row built by bindDetails and an actions
 * row built from the record's remaining-time text. The two nullable fields decide the row count
 * and order. getItemViewType maps each position to an ItemType ordinal, and onCreateViewHolder
 * turns that ordinal back into a holder. Both bind methods rebuild their fields and call
 * notifyDataSetChanged to redraw every row. Clicks on the actions row's button reach the listener
 * given in the constructor.
 */
package if_

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.extension.buildCastingText
import app.extension.buildSeasonEpisodeLabel
import app.extension.getRecordStatusIcon
import app.extension.getRemainingTimeText
import app.extension.getStatusIcon
import app.viewbinding.MyDownloadQualityParameters
import app.viewbinding.PasswordResetCallback
import com.dalrera.android.tv.record.model.Record
import com.dalrera.android.tv.record.model.RecordDetails
import recordui.RecordAdapter
import org.slf4j.LoggerFactory

class RecordDetailsAdapter constructor(
    private val listener: Listener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private val LOG = LoggerFactory.getLogger(RecordAdapter::class.java)
    }

    /**
     * Each ordinal serves as the view type number, and onCreateViewHolder indexes values() with
     * it.
     */
    private enum class ItemType {
        METADATA,
        ACTIONS,
    }

    interface Listener {
        fun onClick()
    }

    private var metadata: MetadataViewHolder.Data? = null
    private var availability: ActionsViewHolder.Data? = null

    /**
     * Returns null when the record has no remaining-time text, which removes the actions row.
     */
    private fun buildAvailability(
        context: Context,
        record: Record
    ): ActionsViewHolder.Data? {
        return record.getRemainingTimeText(context)?.let {
            ActionsViewHolder.Data(it)
        }
    }

    /**
     * Refreshes only the actions data. metadata keeps whatever bindDetails last set, so before any
     * bindDetails call the list holds at most the actions row.
     */
    fun bind(
        context: Context,
        record: Record
    ) {
        availability = buildAvailability(context, record)
        notifyDataSetChanged()
    }

    /**
     * Counts 0 to 2 rows. For example, metadata set and availability null gives 1, and position 0
     * is then the metadata row.
     */
    override fun getItemCount(): Int {
        var count = 0
        if (metadata != null) {
            count++
        }
        if (availability != null) {
            count++
        }
        return count
    }

    override fun getItemViewType(position: Int): Int {
        // Row order is fixed: METADATA comes first while metadata is set, then ACTIONS while
        // availability is set; any other position throws.
        return when {
            position == 0 && metadata != null -> ItemType.METADATA.ordinal
            position == (if (metadata != null) 1 else 0) && availability != null -> ItemType.ACTIONS.ordinal
            else -> throw Error("getItemViewType(position:${position}) failed -> unknown item instance")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MetadataViewHolder) {
            // If the matching data field is null at bind time, the holder keeps its previous
            // content.
            val metadata = this.metadata ?: return
            holder.bind(metadata, isGroupedPosters = false)
        } else if (holder is ActionsViewHolder) {
            val record = this.availability ?: return
            holder.bind(record)
            // Every bind replaces the holder's listener with a new one that forwards to the
            // constructor's listener.
            holder.setListener(object : ActionsViewHolder.Listener {
                override fun onClick() {
                    listener.onClick()
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemType = ItemType.values()[viewType]
        val holder: RecyclerView.ViewHolder = when (itemType) {
            ItemType.METADATA -> {
                val binding = PasswordResetCallback.inflate(LayoutInflater.from(parent.context), parent, false)
                MetadataViewHolder(binding)
            }
            ItemType.ACTIONS -> {
                val binding = MyDownloadQualityParameters.inflate(LayoutInflater.from(parent.context), parent, false)
                ActionsViewHolder(binding)
            }
        }
        return holder
    }

    /**
     * Each field prefers details and falls back to the record when details or that field is null.
     * Casting and episode text come only from details, so both are null without it. The icon
     * prefers the details status icon over the record's.
     */
    fun bindDetails(
        context: Context,
        record: Record,
        details: RecordDetails?
    ) {
        val description =
            details?.synopsis ?: record.longSynopsis
        val year = (details?.year ?: record.year)?.toString()
        val type = details?.category ?: record.category
        val castingInfo = details?.let { it.buildCastingText(context) }
        val mLIcon = (details?.let { it.getStatusIcon() } ?: record.getRecordStatusIcon())
        val episodeInfo = details?.let { it.buildSeasonEpisodeLabel() }
        val subtitle = details?.subtitle ?: record.subtitle

        metadata = MetadataViewHolder.Data(
            description = description,
            year = year,
            type = type,
            castingInfo = castingInfo,
            moralityLevelIconResId = mLIcon,
            episodeInfo = episodeInfo,
            subtitle = subtitle
        )
        availability = buildAvailability(context, record)
        notifyDataSetChanged()
    }

}
