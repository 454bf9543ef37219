/*
 * Shows a list of playable items, each as a row with a title, an optional subtitle line and an
 * image, and reports taps to a selection listener. The owner calls setListener and updateContent.
 * updateContent swaps in the content details, the item list and the series info, then redraws
 * every row. View holders read these shared adapter fields when a row is clicked, so a tap uses
 * whatever content details and series info were set most recently. The forDownload flag is fixed
 * at construction and decides which listener method a tap calls.
 */
package app.content.select

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.content.options.PlaybackType
import app.deeplink2.ImageHeight
import app.deeplink2.ScreenFormat
import app.extension.buildSubtitle
import app.extension.getImageUrl
import app.extension.makeGone
import app.glide.GlideWith
import app.glide.R
import app.viewbinding.SelectPlayableItemItemBinding
import com.dalrera.android.tv.gen8.model.ContentDetails
import com.dalrera.android.tv.gen8.model.content.option.PlayableItem
import com.welvelia.android.gen8.core.model.Gen8SerieInfo
import org.slf4j.LoggerFactory

/**
 * Un adaptateur de liste de [PlayableItem] pour [SelectPlayableItemDialogFragment]
 */
class PlayableItemAdapter(private val forDownload: Boolean) : RecyclerView.Adapter<PlayableItemAdapter.PlayableItemViewHolder>() {

    companion object {

        /**
         * Logger
         */
        private val LOG = LoggerFactory.getLogger(PlayableItemAdapter::class.java)

    }

    /**
     * Le listener
     */
    private var listener : PlayableItemSelectionListener? = null

    /**
     * Les informations du contenu
     */
    private var contentDetails : ContentDetails? = null

    /**
     * Les playableItems actuellement affichée par l'adapteur
     */
    private var playableItems = ArrayList<PlayableItem>()

    /**
     * Series information passed on to onPlayableItemClickedInSeries when a row is tapped in
     * download mode; it may stay null.
     */
    private var serieInfo: Gen8SerieInfo? = null

    /**
     * Replacer le contenu
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateContent(contentDetail: ContentDetails, items: ArrayList<PlayableItem>, serieInfo: Gen8SerieInfo?) {
        // The caller's list object is kept as it is, without being copied; item count and binding
        // read from it directly.
        contentDetails = contentDetail
        playableItems = items
        this.serieInfo = serieInfo
        // A full redraw is used because the content details, the list and the series info can all
        // change in one call.
        notifyDataSetChanged()
    }

    /**
     * Définir le listener de sélection
     */
    fun setListener(listener: PlayableItemSelectionListener) {
        this.listener = listener
    }

    override fun getItemCount() = playableItems.size

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): PlayableItemViewHolder {
        return PlayableItemViewHolder(SelectPlayableItemItemBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false))
    }

    override fun onBindViewHolder(holder: PlayableItemViewHolder, position: Int) {
        // The position indexes straight into playableItems, so the list must not change size
        // without a notify call.
        holder.bind(playableItems[position])
    }

    override fun onViewRecycled(holder: PlayableItemViewHolder) {
        super.onViewRecycled(holder)
        // S'assurer que les libérations soient faites lors du recycling pour libérer l'image
        holder.unbind()
    }

    /**
     * Un Holder pour un item de la liste de la boîte de dialogue
     */
    inner class PlayableItemViewHolder(private val binding : SelectPlayableItemItemBinding) : RecyclerView.ViewHolder(binding.root), View.OnClickListener {

        /**
         * Le playableItem associé
         */
        private var playableItem : PlayableItem? = null

        /**
         * Associer l'item à un [PlayableItem]
         */
        fun bind(playableItem : PlayableItem) {
            // Kept so that onClick knows which item this row shows.
            this.playableItem = playableItem

            // Construire les détails pour l'item si disponible
            playableItem.buildSubtitle(itemView.context)?.let {
                binding.selectPlayableItemDialogItemDetails.text = it
                // Visibility is set again on every bind because a recycled row may have hidden
                // this line for an earlier item with no subtitle.
                binding.selectPlayableItemDialogItemDetails.visibility = View.VISIBLE
            } ?: run {
                binding.selectPlayableItemDialogItemDetails.makeGone()
            }

            // Configurer l'item
            when(playableItem.playableContext) {
                // A LIVE row shows the channel title and logo. If channel is null, nothing is set,
                // and the row keeps its current title and image.
                PlaybackType.LIVE -> {
                    playableItem.channel?.let { channel ->
                        binding.selectPlayableItemDialogItemTitle.text = itemView.resources.getString(R.string.select_playable_item_live, channel.title)
                        // Le logo de la chaîne
                        GlideWith.withView(itemView).load(channel.logoUrl).into(binding.selectPlayableItemDialogItemImage)
                    }
                }
                else -> {
                    // Every other context uses the store's name and image. A null store leaves the
                    // title and image untouched.
                    playableItem.store?.let { store ->
                        // Le titre vu selon le context d'affichage
                        val text = when(playableItem.playableContext) {
                            // Example: a REPLAY item from a store named "X" gets the replay string
                            // formatted with "X". SVOD and VOD share one string, and any other
                            // context gets the default string.
                            PlaybackType.SVOD, PlaybackType.VOD -> R.string.select_playable_item_vod
                            PlaybackType.REPLAY -> R.string.select_playable_item_replay
                            else -> R.string.select_playable_item_default
                        }

                        binding.selectPlayableItemDialogItemTitle.text = itemView.resources.getString(text, store.name)

                        // L'image du store
                        store.images.getImageUrl(itemView.context, ScreenFormat.FORMAT_1_1, ImageHeight.SMALL)?.let { imageUrl ->
                            GlideWith.withView(itemView).load(imageUrl).into(binding.selectPlayableItemDialogItemImage)
                        }
                    }
                }
            }

            // Le listener de clic
            itemView.setOnClickListener(this)
        }

        /**
         * S'assurer que les libérations soient faites
         */
        fun unbind() {
            // Removing the listener keeps a recycled row from firing for a stale item until bind
            // sets the listener again.
            itemView.setOnClickListener(null)
        }

        override fun onClick(v: View?) {
            // A click does nothing until updateContent has set the content details and bind has
            // set the item.
            if (contentDetails != null && playableItem != null) {
                contentDetails?.let { cd ->
                    playableItem?.let { p ->
                        if(forDownload) {
                            // In download mode the tap goes to the series callback with the
                            // adapter's current serieInfo, which may be null. Otherwise
                            // onPlayableItemClicked is called without it.
                            listener?.onPlayableItemClickedInSeries(cd, p, serieInfo)
                        } else {
                            listener?.onPlayableItemClicked(cd, p)
                        }
                    }
                }
            }
        }
    }

}
