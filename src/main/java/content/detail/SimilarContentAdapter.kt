/*
 * Shows a list of similar content as a single horizontal rail. setSimilarContent replaces the list
 * and refreshes. getItemCount yields one row when the list is non-empty, and that one
 * RailViewHolder receives the whole list and the click listener on each bind.
 */
package content.detail

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.broadcast.rail.RailViewHolder
import app.glide.LayoutResources
import com.dalrera.android.tv.gen8.model.Content
import org.slf4j.LoggerFactory

class SimilarContentAdapter(private val fragment: Fragment) :
    RecyclerView.Adapter<RailViewHolder>() {

    companion object {
        private val LOG = LoggerFactory.getLogger(SimilarContentAdapter::class.java)
    }

    interface SimilarContentClickListener {
        fun onContentClicked(content: Content)
    }

    /**
     * Starts empty, so the adapter shows no rows until setSimilarContent is called.
     */
    private var similarContent: List<Content> = ArrayList()
    private var clickListener: SimilarContentClickListener? = null

    fun setSimilarContent(similarContent: List<Content>) {
        this.similarContent = similarContent
        notifyDataSetChanged()
    }

    /**
     * Triggers no notify, so the listener reaches the holder only at its next bind.
     */
    fun setClickListener(clickListener: SimilarContentClickListener?) {
        this.clickListener = clickListener
    }

    override fun getItemCount(): Int {
        return if (similarContent.isNotEmpty()) 1 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RailViewHolder(
        LayoutInflater.from(parent.context).inflate(LayoutResources.detailLayout, parent, false),
        fragment
    )

    /**
     * Ignores position, since there is at most one row.
     */
    override fun onBindViewHolder(holder: RailViewHolder, position: Int) {
        holder.setContents(similarContent)
        holder.setListener(clickListener)
    }
}
