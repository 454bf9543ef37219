/*
 * Turns a list of content options into a horizontal list of images loaded with Glide.
 * submitOptions keeps only replay, vod or live options and maps each one to a string through
 * resolveLogoUrl. It drops nulls, stores the result and redraws every row. Each row then loads its
 * string into the store_logo ImageView.
 */
package app.broadcast.rail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.content.ContentOption as ChannelContentOption
import contentoption.ChannelContent
import app.extension.getFormattedPrice
import org.slf4j.LoggerFactory
import app.content.options.ContentOption
import app.contentoption.ContentOption as PassContentOption
import app.glide.GlideWith
import app.glide.Ids
import app.glide.LayoutResources

class StoreLogoAdapter(private val context: Context) :
    RecyclerView.Adapter<StoreLogoAdapter.StoreLogoViewHolder>() {

    private var storeLogos: List<String> = emptyList()

    inner class StoreLogoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val logoView: ImageView = itemView.findViewById(Ids.store_logo)

        fun bindLogo(storeLogoUrl: String) {
            GlideWith.withContext(itemView.context).load(storeLogoUrl).into(logoView)
        }
    }

    /**
     * Example: three playable options, where one is a ChannelContent whose number is null, give
     * two rows. notifyDataSetChanged rebinds every row because no diff is computed.
     */
    fun submitOptions(options: List<ContentOption>) {
        storeLogos = options.filterPlayableOptions()
            .mapNotNull { it.resolveLogoUrl(context) }
            .toList()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return storeLogos.size
    }

    /**
     * Glide loads the string at this position into the row's image, so the list's order matches
     * the order of the filtered options.
     */
    override fun onBindViewHolder(holder: StoreLogoViewHolder, position: Int) {
        holder.bindLogo(storeLogos[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoreLogoViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(LayoutResources.item_store_logo, parent, false)
        return StoreLogoViewHolder(view)
    }

    companion object {
        /**
         * Returns the store's formatted price for pass and channel content options, the number for
         * ChannelContent, and null for any other type. Nulls are then removed by mapNotNull in
         * submitOptions.
         */
        private fun ContentOption.resolveLogoUrl(context: Context): String? {
            return when (this) {
                is PassContentOption -> {
                    store?.getFormattedPrice(context)
                }
                is ChannelContentOption -> {
                    store?.getFormattedPrice(context)
                }
                is ChannelContent -> {
                    number
                }
                else -> {
                    null
                }
            }
        }

        /**
         * An option is kept if it is a replay, vod or live option, whether or not it is playable.
         */
        private fun List<ContentOption>.filterPlayableOptions() = filter { it.isReplayOption || it.isVodOption || it.isLiveOption }

        private val logger = LoggerFactory.getLogger(StoreLogoAdapter::class.java)
    }
}
