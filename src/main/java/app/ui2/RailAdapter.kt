/*
 * Supplies a RecyclerView with a rail of content cards. Each card gets a 16:9, 2:3 or 1:1 layout
 * chosen from its preferred image ratio, and a show-more footer is appended when enabled.
 * setContents stores the list, recomputes whether any card is wide and triggers a full rebind.
 * That single flag then makes every card show its title and lengthens the footer's bottom margin.
 * Inner holders read the rail's image height and current click listener through the adapter, so a
 * listener set later applies to cards that are already bound.
 */
package app.ui2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import app.activityhelper.CurrentDay
import app.deeplink2.CardSize
import app.deeplink2.ImageHeight
import app.deeplink2.ScreenFormat
import app.deeplink2.toScreenFormat
import app.extension.getImageRatio
import app.extension.getImageUrl
import app.extension.makeGone
import app.extension.makeVisible
import app.glide.GlideWith
import app.glide.Ids
import app.glide.LayoutResources
import app.glide.R_dimen
import com.dalrera.android.tv.gen8.model.Content
import content.ContentActionListener
import org.slf4j.LoggerFactory
import media.parseAspectRatio

class RailAdapter(
    context: Context,
    private val showMoreEnabled: Boolean,
    railLayout: CardSize
) : RecyclerView.Adapter<ViewHolder>() {

    companion object {
        private val LOG = LoggerFactory.getLogger(RailAdapter::class.java)

        private const val VIEW_TYPE_FOOTER = 0
        private const val VIEW_TYPE_WIDE = 1
        private const val VIEW_TYPE_PORTRAIT = 2
        private const val VIEW_TYPE_SQUARE = 3
    }

    /**
     * Maps the rail's card size to the image size requested for every card. The two small sizes
     * share one height, and the when must cover every CardSize value to compile.
     */
    private val imageHeight: ImageHeight = when (railLayout) {
        CardSize.SMALL,
        CardSize.EXTRA_SMALL -> ImageHeight.SMALL
        CardSize.TALL -> ImageHeight.TALL
        CardSize.EXTRA_TALL -> ImageHeight.EXTRA_TALL
    }

    interface RailClickListener

    private var hasWideItems : Boolean = false
    private var clickListener : ContentActionListener? = null
    private var contents : List<Content> = ArrayList()


    /**
     * Positions past the content list, such as the footer, fall back to 2:3. getItemViewType only
     * calls this for content positions.
     */
    private fun formatAt(position: Int): ScreenFormat = when (position) {
        in 0 until contents.size -> parseAspectRatio(contents[position].preferredImageRatio).toScreenFormat()
        else -> {
            ScreenFormat.FORMAT_2_3
        }
    }

    private fun updateHasWideItems() {
        // One wide card anywhere in the list is enough to set the flag for the whole rail.
        hasWideItems = contents.any{ parseAspectRatio(it.preferredImageRatio).toScreenFormat() == ScreenFormat.FORMAT_16_9}
    }

    fun setContents(contents: List<Content>) {
        // The flag must be recomputed before notifyDataSetChanged, because the rebinding it
        // triggers reads hasWideItems for every card and for the footer.
        this.contents = contents
        updateHasWideItems()
        notifyDataSetChanged()
    }

    fun setClickListener(listener: ContentActionListener?, railClickListener: RailClickListener? = null) {
        this.clickListener = listener
    }

    /**
     * When enabled, the footer takes the last slot: five contents give six items, with position 5
     * as the footer.
     */
    override fun getItemCount(): Int = this.contents.size + if (showMoreEnabled) 1 else 0

    override fun getItemViewType(position: Int): Int {

        return when(position) {
            in 0 until contents.size ->  when (formatAt(position)) {
                ScreenFormat.FORMAT_16_9 -> VIEW_TYPE_WIDE
                ScreenFormat.FORMAT_2_3 -> VIEW_TYPE_PORTRAIT
                ScreenFormat.FORMAT_1_1 -> VIEW_TYPE_SQUARE
            }
            else -> VIEW_TYPE_FOOTER
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) =
        when (holder) {
            is ItemViewHolder -> holder.bind(contents[position], hasWideItems)
            is FooterViewHolder -> holder.applyBottomMargin(hasWideItems)
            else -> Unit
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        when (viewType) {
            VIEW_TYPE_PORTRAIT -> {
                ItemViewHolder(
                    LayoutInflater.from(parent.context).inflate(LayoutResources.rail_item_2_3, parent, false)
                )
            }
            VIEW_TYPE_SQUARE -> {
                ItemViewHolder(
                    LayoutInflater.from(parent.context).inflate(LayoutResources.rail_item_1_1, parent, false)
                )
            }
            VIEW_TYPE_WIDE -> {
                ItemViewHolder(
                    LayoutInflater.from(parent.context).inflate(LayoutResources.rail_item_16_9, parent, false)
                )
            }
            else -> {
                // Reached for VIEW_TYPE_FOOTER and for any unrecognised type, all of which get the
                // show-more layout.
                val view = LayoutInflater.from(parent.context).inflate(LayoutResources.rail_item_show_more, parent, false)
                FooterViewHolder(view)
            }
        }

    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)

        when (holder){
            is ItemViewHolder -> holder.unbind()
            is FooterViewHolder -> holder.unbind()
        }
    }

    private fun getImageHeight() = this@RailAdapter.imageHeight


    private fun getClickListener() = this@RailAdapter.clickListener

    private inner class ItemViewHolder(itemView: View) : ViewHolder(itemView), View.OnClickListener {
        private val titleView: TextView? = itemView.findViewById(Ids.rail_item_title)
        /**
         * A card layout without rail_item_image fails here with a NullPointerException. Title and
         * progress views may be absent.
         */
        private var imageView: ImageView = itemView.findViewById(Ids.rail_item_image)!!
        private var content: Content? = null

        private val progressBar = itemView.findViewById<ProgressBar?>(Ids.rail_item_progress)

        fun bind(content: Content, hasWideItems: Boolean) {
            // The click target is the rail_item_container child, so every card layout must contain
            // it or bind throws.
            itemView.findViewById<View>(Ids.rail_item_container)!!.setOnClickListener(this)
            this.content = content

            titleView?.let { v ->
                if (hasWideItems) {
                    v.text = content.title
                    v.makeVisible()
                } else {
                    v.makeGone()
                }
            }

            // getImageUrl reads this.content, so the assignment above must come before this load.
            GlideWith.withView(imageView).load(getImageUrl()).apply(CurrentDay.today()).into(imageView)

            progressBar?.let { p ->
                if (content.watchingOffset != null && content.duration != null) {
                    p.max = content.duration.toInt()
                    p.progress = content.watchingOffset.toInt()
                    p.makeVisible()
                } else {
                    p.makeGone()
                }
            }

        }

        fun unbind() {
            this.itemView.setOnClickListener(null)
        }

        override fun onClick(v: View) {
            // Does nothing when no content is bound or no listener is set.
            content?.let { getClickListener()?.onContentAction(it) }
        }

        /**
         * Builds the URL from the bound content's images, its own ratio, the view's context and
         * the rail's image height. Returns null before any bind.
         */
        fun getImageUrl(): String? = content?.run {
            images.getImageUrl(
                this@ItemViewHolder.imageView.context,
                this.getImageRatio(),
                imageSize = getImageHeight()
            )
        }
    }

    private inner class FooterViewHolder(view: View) : ViewHolder(view), View.OnClickListener {
        fun applyBottomMargin(hasWideItems: Boolean) {
            this.itemView.setOnClickListener(this)

            // The cast relies on the view having been inflated with the RecyclerView as parent,
            // which gives it RecyclerView layout params.
            val params = this.itemView.layoutParams as RecyclerView.LayoutParams
            var bottomMargin = this.itemView.resources.getDimension(R_dimen.rail_show_more_bottom_margin).toInt()
            params.bottomMargin = bottomMargin

            // When wide cards show titles, the footer gets extra margin equal to the title height.
            // For example, a 40 px base and a 24 px title give 64 px, each dimension truncated
            // separately.
            if (hasWideItems) {
                bottomMargin += this.itemView.resources.getDimension(R_dimen.rail_item_title_height).toInt()
                params.bottomMargin = bottomMargin
            }

            this.itemView.layoutParams = params
        }

        fun unbind() {
            this.itemView.setOnClickListener(null)
        }

        override fun onClick(view: View) {
            getClickListener()
        }
    }
}
