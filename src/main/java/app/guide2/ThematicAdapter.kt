/*
 * Lists channel thematics by name, draws the selected one bold and reports taps through
 * ThematicClickListener. If no selection is given, the first thematic becomes the selection, both
 * at construction and in setThematics. A tap only notifies the listener and does not change
 * selectedThematic, so the bold row moves only when the owner passes a new selection. release
 * drops the listener.
 */
package app.guide2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.extension.setBold
import app.extension.setNormal
import viewbinding.GuideItemBinding
import com.dalrera.android.tv.live.model.ChannelThematic
import org.slf4j.LoggerFactory

class ThematicAdapter(
    private val context: Context,
    private var selectedThematic: ChannelThematic?,
    private var thematics: List<ChannelThematic>,
    private var clickListener: ThematicClickListener?
) : RecyclerView.Adapter<ThematicAdapter.ThematicViewHolder>(), Releasable {

    interface ThematicClickListener {
        fun onThematicSelected(thematic: ChannelThematic)
    }

    inner class ThematicViewHolder(private val binding: GuideItemBinding) : RecyclerView.ViewHolder(binding.root) {


        fun bind(thematic: ChannelThematic) {
            binding.guideToolbarDrawerItemTitle.text = thematic.name
            // Relies on ChannelThematic's equality; if the selection is not in the list, no row is
            // bold.
            if (thematic == selectedThematic) {
                binding.guideToolbarDrawerItemTitle.setBold()
            } else {
                binding.guideToolbarDrawerItemTitle.setNormal()
            }
            // The click handler is set again on every bind, since recycled holders show other
            // thematics.
            itemView.setOnClickListener { view -> onThematicClicked(thematic, view) }
        }
        private fun onThematicClicked(thematic: ChannelThematic, view: View) {
            clickListener?.onThematicSelected(thematic)
        }
    }

    fun setThematics(thematics: List<ChannelThematic>) {
        // Only fills a missing selection; an existing one is kept even if the new list does not
        // contain it.
        if (selectedThematic == null && thematics.isNotEmpty()) {
            selectedThematic = thematics[0]
        }
        this.thematics = thematics
        // The whole list is replaced, so every row is rebound.
        notifyDataSetChanged()
    }

    init {
        if (selectedThematic == null && thematics.isNotEmpty()) {
            selectedThematic = thematics[0]
        }
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(ThematicAdapter::class.java)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThematicViewHolder {
        return ThematicViewHolder(
            GuideItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return thematics.size
    }

    /**
     * Later taps reach no listener after this.
     */
    override fun release() {
        clickListener = null
    }

    override fun onBindViewHolder(holder: ThematicViewHolder, position: Int) {
        holder.bind(thematics[position])

    }
}
