/*
 * Shows the subscribe button, purchase button and already-subscribed link for a piece of content,
 * based on its list of content options. Each call to bind first hides all three views, then shows
 * the ones that match the options. Clicks are sent to the OptionsListener given through
 * setListener. Until that is called, clicks do nothing because every call goes through a null-safe
 * listener. The purchase click passes on the options and flags worked out when the view was bound,
 * not at click time.
 */
package app.broadcast.rail

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.content.ContentOption as ChannelContentOption
import contentoption.ChannelContent
import app.extension.addStrikeThrough
import app.extension.getFormattedPrice
import app.extension.increaseHitArea
import app.extension.makeGone
import app.extension.makeVisible
import org.slf4j.LoggerFactory
import app.content.options.ContentOption
import app.content.options.Gen8ContentOptions
import app.contentoption.ContentOption as PassContentOption
import app.glide.Ids
import app.glide.StringResources

/**
 * showAlreadySubscribedLink is fixed for the holder's lifetime and only decides whether
 * bindSubscribe shows the link.
 */
class PurchaseOptionsViewHolder(view: View, private val showAlreadySubscribedLink: Boolean) :
    RecyclerView.ViewHolder(view) {
    private val context = view.context
    /**
     * Stays null until setListener is called, so any click before then is silently dropped.
     */
    private var listener: OptionsListener? = null

    private var contentTitle = ""

    private val purchaseButton: Button = view.findViewById(Ids.purchase_button)
    private val subscribeButton: Button = view.findViewById(Ids.subscribe_button)
    private val alreadySubscribeLink: TextView = view.findViewById(Ids.already_subscribed_link)

    fun setListener(listener: OptionsListener) {
        this.listener = listener
    }

    /**
     * Keeps only PassContentOption entries that are vod or replay. hasRent comes from any vod
     * option and hasPurchase from any replay option.
     */
    private fun bindPurchase(options: Gen8ContentOptions) {
        val rentPurchaseOptions =
            options.options.filterIsInstance<PassContentOption>()
                .filter { it.isVodOption || it.isReplayOption }
        val hasRent = rentPurchaseOptions.any { it.isVodOption }
        val hasPurchase = rentPurchaseOptions.any { it.isReplayOption }

        // Example: one vod and one replay option gives rent_or_buy, only vod gives rent, and only
        // replay (or neither) falls through to buy.
        val purchaseButtonTextId = when {
            hasRent && hasPurchase -> StringResources.purchase_rent_or_buy
            hasRent -> StringResources.purchase_rent
            else -> StringResources.purchase_buy
        }

        purchaseButton.text = context.getString(purchaseButtonTextId)

        // The lambda captures this bind's list and flags, so a later bind replaces them by setting
        // a new listener.
        purchaseButton.setOnClickListener { onPurchaseClicked(rentPurchaseOptions, hasRent, hasPurchase, it) }
        purchaseButton.makeVisible()
    }

    private fun bindSubscribe(options: Gen8ContentOptions) {
        // Only called from bind while looping over a live option, so first always finds one here
        // instead of throwing.
        val liveOption = options.options.first { it.isLiveOption }

        subscribeButton.setOnClickListener { onSubscribeClicked(liveOption, it) }
        subscribeButton.makeVisible()

        // The link gets strike-through styling and a hit area enlarged by 10f before it is shown.
        if (showAlreadySubscribedLink) {
            alreadySubscribeLink.addStrikeThrough()
            alreadySubscribeLink.increaseHitArea(10f)
            alreadySubscribeLink.setOnClickListener { onAlreadySubscribedClicked(it) }
            alreadySubscribeLink.makeVisible()
        }
    }

    /**
     * The loop calls bindSubscribe for each live option and bindPurchase for each other option.
     * Both read the full options list every time, so repeated calls for several options give the
     * same result as one call.
     */
    fun bind(options: Gen8ContentOptions?, contentTitle: String) {
        // Buttons are only shown when at least one option is playable
        val isPlayable = options?.options?.firstOrNull { it.isPlayable }
        // Both views are hidden up front so a recycled holder does not keep buttons from its
        // previous content.
        if (options != null && isPlayable != null) {
            this.contentTitle = contentTitle

            subscribeButton.makeGone()
            alreadySubscribeLink.makeGone()
            purchaseButton.makeGone()

            for (option in options.options) {
                if (option.isLiveOption) {
                    bindSubscribe(options)
                } else {
                    bindPurchase(options)
                }
            }
        } else {
            subscribeButton.makeGone()
            alreadySubscribeLink.makeGone()
            purchaseButton.makeGone()
        }
    }

    private fun onPurchaseClicked(
        rentPurchaseOptions: List<PassContentOption>,
        hasRent: Boolean,
        hasPurchase: Boolean,
        view: View,
    ) {
        listener?.onPurchase(rentPurchaseOptions, hasRent, hasPurchase)
    }

    /**
     * A PassContentOption calls onWatch with the first siCode of its pass offer, and does nothing
     * if there is none. ChannelContentOption and ChannelContent both call onRent with a
     * one-element list. The price argument is the store's formatted price for ChannelContentOption
     * and the number for ChannelContent. Any other option type does nothing.
     */
    private fun onSubscribeClicked(option: ContentOption, view: View) {
        when (option) {
            is PassContentOption -> {
                option.passOffer?.siCodes?.firstOrNull()?.let {
                    listener?.onWatch(it, option.store?.getFormattedPrice(itemView.context))
                }
            }
            is ChannelContentOption -> {
                listener?.onRent(
                    ArrayList(listOf(option.channelName)),
                    option.store?.getFormattedPrice(itemView.context)
                )
            }
            is ChannelContent -> {
                listener?.onRent(
                    ArrayList(listOf(option.channelId)),
                    option.number
                )
            }
        }
    }

    private fun onAlreadySubscribedClicked(view: View) {
        listener?.onAlreadySubscribed()
    }

    companion object {
        private val logger = LoggerFactory.getLogger(PurchaseOptionsViewHolder::class.java)
    }
}
