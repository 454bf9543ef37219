/*
 * Shows purchase and rental offers as rows, sorted once at construction, and sends taps on a row
 * or on its action button to an OfferClickListener. The sort depends on isInPack: offerContext
 * ascending inside a pack and descending otherwise, then in both cases offerType descending and
 * definition ascending. Each row shows the title, definition, current price, a struck-through
 * catalog price when it differs, info text, the audio version when present, and an icon loaded
 * through GlideWith. The offers list is assigned only in init.
 */
package app.content.select

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.extension.formatPrice
import app.extension.makeGone
import app.extension.makeVisible
import app.glide.GlideWith
import app.glide.StringResources
import app.offer.model.PurchaseMode
import app.viewbinding.OfferItemBinding
import com.welvelia.android.gen8.core.app.fip.content.details.model.OfferItemModel

internal class OfferAdapter(offerItems: List<OfferItemModel>, isInPack: Boolean, private val listener: OfferClickListener) : RecyclerView.Adapter<OfferAdapter.OfferViewHolder>() {

    private var context: Context? = null
    private var offers : List<OfferItemModel>
    init {
        // Ties on offerContext fall to offerType and then to definition, with each comparator
        // using the field's natural ordering. Only the direction of the first key differs between
        // the two branches.
        offers = if (isInPack) {
            offerItems.sortedWith(
                compareBy<OfferItemModel> { it.offerContext }
                    .thenByDescending { it.offerType }
                    .thenBy { it.definition }
            )
        } else {
            offerItems.sortedWith(
                compareByDescending<OfferItemModel> { it.offerContext }
                    .thenByDescending() { it.offerType }
                    .thenBy() { it.definition }
            )
        }
    }

    override fun getItemCount(): Int {
        return offers.size
    }

    override fun onBindViewHolder(holder: OfferViewHolder, position: Int) {
        holder.bind(offers[position])
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): OfferViewHolder {
        context = viewGroup.context
        val binding = OfferItemBinding.inflate(
            LayoutInflater.from(viewGroup.context),
            viewGroup,
            false
        )
        return OfferViewHolder(binding)
    }

    inner class OfferViewHolder(private val binding: OfferItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(offerItemModel: OfferItemModel) {
            binding.offerItemTitle.text = offerItemModel.title
            binding.offerItemDefinition.text = offerItemModel.definition
            binding.offerItemCurrentPrice.text = offerItemModel.currentPrice.formatPrice(itemView.context)
            // When the catalog price differs from the current one, it is shown beside it with
            // strike-through text as the former price.
            if (offerItemModel.catalogPrice != offerItemModel.currentPrice) {
                binding.offerItemCatalogPrice.text = offerItemModel.catalogPrice.formatPrice(itemView.context)
                binding.offerItemCatalogPrice.paint.isStrikeThruText = true
                binding.offerItemCatalogPrice.makeVisible()
            }
            binding.offerItemInfo.text = offerItemModel.getInfoLabel(itemView.context)
            // An empty audioVersion hides both the icon and the text, so rows without one show
            // neither.
            if (offerItemModel.audioVersion.isNotEmpty()) {
                binding.offerItemIcAudioVersion.makeVisible()
                binding.offerItemAudioVersion.makeVisible()
                binding.offerItemAudioVersion.text = offerItemModel.audioVersion
            } else {
                binding.offerItemIcAudioVersion.makeGone()
                binding.offerItemAudioVersion.makeGone()
            }
            GlideWith.withContext(itemView.context)
                .load(offerItemModel.iconUrl)
                .into(binding.offerItemIcon)
            binding.offerItemAction.text =
                when (offerItemModel.offerType) {
                    PurchaseMode.PURCHASE -> itemView.context.getString(StringResources.offer_purchase)
                    PurchaseMode.RENT -> itemView.context.getString(StringResources.offer_rent)
                }

            // The action button and the whole row report the same offer, so a tap on either counts
            // as the same click.
            binding.offerItemAction.setOnClickListener { listener.onOfferClick(offerItemModel) }
            itemView.setOnClickListener { listener.onOfferClick(offerItemModel) }
        }
    }

}
