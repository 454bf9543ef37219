package app.cytavan.ui

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import app.extension.makeGone
import app.extension.makeVisible
import app.glide.GlideWith
import app.glide.Ids
import app.glide.LayoutResources

/**
 * Adapter to display contents provider information and logo
 *
 * @param nbCols count of columns, used to determine layout
 * @param headerResId header resource to be displayed in header view holder
 * @param contents included contents to be rendered
 */
internal class CytaVanAdapter(
    private val nbCols: Int,
    @StringRes private val headerResId: Int,
    private val contents: List<CytaVan>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private val logger: org.slf4j.Logger = org.slf4j.LoggerFactory.getLogger(CytaVanAdapter::class.java)

        /**
         * View holder type to display Header
         */
        private const val VIEW_HOLDER_TYPE_HEADER = 0

        /**
         * View holder type to display item
         */
        private const val VIEW_HOLDER_TYPE_ITEM = 1

        /**
         * View holder type to display empty footer
         */
        private const val VIEW_HOLDER_TYPE_FOOTER = 2
    }

    /**
     * View holder to display the header
     *
     * @property headerView text view that will display the header
     *
     * @constructor Creates an instance of [HeaderViewHolder]
     *
     * @param view View hooking the header
     */
    private inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * text view that will display the header
         */
        private val headerView: TextView = itemView.findViewById(Ids.headerTitle)

        /**
         * Fill the header view with text from resource.
         * @param headerResId - id of string resource
         */
        fun bindHeader(@StringRes headerResId: Int) {
            // getText keeps any styling from the string resource.
            headerView.text = itemView.context.getText(headerResId)
        }
    }

    /**
     * View holder to display the logo image or name of included contents
     *
     * @property logoNameView text view that will display the name of included content
     * @property logoImage image view that will display the logo of included content
     *
     * @constructor Creates an instance of [ContentViewHolder]
     *
     * @param view View hooking the logo/name
     */
    private inner class ContentViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * text view that will display the name of included content
         */
        private val logoNameView: TextView = itemView.findViewById(Ids.logoName)

        /**
         * image view that will display the logo of included content
         */
        private val logoImage: ImageView = itemView.findViewById(Ids.logoImage)

        // setup the widget layout from its content
        private val logoTarget = object : com.bumptech.glide.request.target.CustomViewTarget<View, Drawable>(logoImage) {
            // A null drawable shows the name text and clears the image. Any drawable hides the
            // name.
            private fun showLogo(drawable: Drawable?) {
                if (drawable != null) {
                    logoNameView.makeGone()
                    logoImage.setImageDrawable(drawable)
                } else {
                    logoNameView.makeVisible()
                    logoImage.setImageDrawable(null)
                }
            }

            // Every callback goes through showLogo, so either the name text or the logo image is
            // displayed, never both.
            override fun onLoadFailed(drawable: Drawable?) {
                showLogo(drawable)
            }

            override fun onResourceCleared(drawable: Drawable?) {
                showLogo(drawable)
            }

            override fun onResourceReady(resource: Drawable, transition: com.bumptech.glide.request.transition.Transition<in Drawable>?) {
                showLogo(resource)
            }
        }

        /**
         * Use this when you need to bind the content object data to the UI
         *
         * @param content the object holds all data that must be displayed
         */
        fun bind(content: CytaVan) {
            // The name is set on every bind, so a recycled holder shows the right name when no
            // logo arrives.
            logoNameView.text = content.name

            // clear any previous request on the target
            GlideWith.withContext(itemView.context).clear(logoTarget)
            // draw the logo from its url
            GlideWith.withContext(itemView.context).load(content.logoUrl).into(
                logoTarget
            )
        }
    }

    /**
     * View holder to display empty footer
     *
     * @param itemView View hooking the item
     */
    inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * @see [RecyclerView.Adapter.getItemCount]
     *
     * @return [Int] number of elements in the list
     */
    override fun getItemCount(): Int {
        if (contents.isNotEmpty()) {
            // A header + empty cell(s) + all contents
            val emptyFooterCellNb = nbCols - (contents.size % nbCols)
            return 1 + contents.size + emptyFooterCellNb
        }

        /**
         * With no contents nothing is shown, not even the header.
         */
        return 0
    }

    /**
     * @see [RecyclerView.Adapter.getItemViewType]
     *
     * @param position [Int] view position
     * @return [Int] item view type
     */
    override fun getItemViewType(position: Int): Int {
        // An empty list falls through to the footer type, but getItemCount is then zero, so this
        // is never asked.
        if (contents.isNotEmpty()) {
            // First cell is the header
            if (position == 0) {
                return VIEW_HOLDER_TYPE_HEADER
            }

            // Followed by all contents
            if (position - 1 < contents.size) {
                return VIEW_HOLDER_TYPE_ITEM
            }
        }

        // Then all empty cell(s)
        return VIEW_HOLDER_TYPE_FOOTER
    }

    /**
     * @see [RecyclerView.Adapter.onBindViewHolder]
     *
     * @param holder [RecyclerView.ViewHolder] view holder that displays list element
     * @param position [Int] element position in the list
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HeaderViewHolder -> holder.bindHeader(headerResId)
            is ContentViewHolder -> holder.bind(contents[position - 1])
        }
    }

    /**
     * @see [RecyclerView.Adapter.onCreateViewHolder]
     *
     * @param parent [ViewGroup] parent container
     * @param viewType [Int] view type
     * @return [RecyclerView.ViewHolder] newly created view holder
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder = when (viewType) {
        // The else branch also catches unknown view types and inflates them as footers.
        VIEW_HOLDER_TYPE_HEADER -> HeaderViewHolder(
            LayoutInflater.from(parent.context).inflate(
                LayoutResources.cytaVanHeader,
                parent, false
            )
        )

        VIEW_HOLDER_TYPE_ITEM -> ContentViewHolder(
            LayoutInflater.from(parent.context).inflate(
                LayoutResources.cytaVanItem,
                parent, false
            )
        )

        else -> FooterViewHolder(
            LayoutInflater.from(parent.context).inflate(
                LayoutResources.cytaVanFooter,
                parent, false
            )
        )
    }
}
