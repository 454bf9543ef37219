/*
 * Shows a horizontal "similar contents" rail inside a detail screen. The title and list start
 * hidden and appear only once setContents supplies items. Card clicks come back from RailAdapter
 * through onContentAction, which passes them to the SimilarContentClickListener given by
 * setListener. Clicks are dropped while no listener is set.
 */
package app.broadcast.rail

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.deeplink2.CardSize
import com.dalrera.android.tv.gen8.model.Content
import content.ContentActionListener
import content.detail.SimilarContentAdapter.SimilarContentClickListener
import app.extension.makeGone
import app.extension.makeVisible
import org.slf4j.LoggerFactory
import app.ui2.RailAdapter
import app.glide.Ids
import app.glide.R_dimen
import app.glide.StringResources

class RailViewHolder(view: View, fragment: Fragment) : DetailViewHolder(view), ContentActionListener {

    private val railTitle: TextView = view.findViewById(Ids.rail_title)
    private val railRecycler: RecyclerView = view.findViewById(Ids.rail_recycler)

    private val adapter: RailAdapter
    private var listener: SimilarContentClickListener? = null

    /**
     * Because the adapter is created here once, later setContents calls reuse it and only swap its
     * items.
     */
    init {
        railRecycler.layoutManager = LinearLayoutManager(
            fragment.requireContext(),
            LinearLayoutManager.HORIZONTAL,
            false
        )
        adapter = RailAdapter(fragment.requireContext(), false, CardSize.SMALL)
        adapter.setClickListener(this)
        railRecycler.adapter = adapter
        railRecycler.makeGone()
        railTitle.makeGone()
    }

    /**
     * Called by RailAdapter because this holder registered itself as its click listener.
     */
    override fun onContentAction(content: Content) {
        listener?.onContentClicked(content)
    }

    /**
     * The rail height is the card height plus the card margin, truncated to an int. For example, a
     * 120 px card with an 8.5 px margin gives a height of 128 px.
     */
    fun setContents(mGen8Contents: List<Content>) {
        val params = railRecycler.layoutParams
        params.height =
            (itemView.resources.getDimensionPixelSize(R_dimen.rail_card_height) +
                itemView.resources.getDimension(R_dimen.rail_card_margin)).toInt()
        railTitle.text = itemView.resources.getString(StringResources.similar_contents)
        railTitle.makeVisible()
        railRecycler.makeVisible()
        adapter.setContents(mGen8Contents)
    }

    override fun unbind() {
    }

    fun setListener(listener: SimilarContentClickListener?) {
        this.listener = listener
    }

    companion object {
        private var logger = LoggerFactory.getLogger(RailViewHolder::class.java)
    }
}
