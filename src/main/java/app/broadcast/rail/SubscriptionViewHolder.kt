/*
 * Binds one list row that shows a horizontal strip of store logos and up to two action buttons for
 * a content item, and sends taps to an OptionsListener. bind sorts the item's options into three
 * groups and hands them to updatePurchaseButton and updateSubscribeButton, which set each button's
 * label, visibility and click handler. The handlers read the listener when tapped, so setListener
 * may come before or after bind, and with no listener set, taps do nothing. When there are no
 * playable options, bind hides every view in the row.
 */
package app.broadcast.rail

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.content.options.ContentOption as Option
import app.content.options.Gen8ContentOptions
import app.content.ContentOption as ChannelOption
import app.contentoption.ContentOption
import app.glide.R
import app.extension.addStrikeThrough
import app.extension.getFormattedPrice
import app.extension.increaseHitArea
import app.extension.makeGone
import app.extension.makeVisible
import contentoption.ChannelContent
import org.slf4j.LoggerFactory

/**
 * showAlreadySubscribedLink only controls whether setupAlreadySubscribeLink reveals the link.
 * Hiding the link is done separately, in updateSubscribeButton and bind.
 */
class SubscriptionViewHolder(view: View, private val showAlreadySubscribedLink: Boolean) : RecyclerView.ViewHolder(view) {
    private val context: Context = itemView.context

    private val titleView: TextView = view.findViewById(R.id.subscription_title_tv)
    private val recyclerView: RecyclerView = view.findViewById(R.id.recyclerView)
    private val purchaseButton: Button = view.findViewById(R.id.btn_purchase)
    private val subscribeButton: Button = view.findViewById(R.id.btn_subscribe)
    private val alreadySubscribeLink: TextView = view.findViewById(R.id.already_subscribed_link)
    private var listener: OptionsListener? = null
    private var contentTitle: String = ""

    /**
     * The layout manager and adapter are attached once, when the holder is built, so each bind
     * only submits new data to the existing adapter.
     */
    private val adapter: StoreLogoAdapter =
        StoreLogoAdapter(context).also {
            recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            recyclerView.adapter = it
        }

    /**
     * Example: one VOD and one replay option give the rent-or-buy label, and only replay options
     * give the rent label. Both flags go on to onPurchase, and an empty list hides the button.
     */
    private fun updatePurchaseButton(playableItems: List<ContentOption>) {
        val availableToPurchase = playableItems.any { it.isVodOption }
        val availableToRent = playableItems.any { it.isReplayOption }

        if (availableToRent || availableToPurchase) {
            val label = if (availableToPurchase && availableToRent) {
                context.getString(R.string.purchase_label_rent_or_buy)
            } else if (availableToPurchase) {
                context.getString(R.string.purchase_label_buy)
            } else {
                context.getString(R.string.purchase_label_rent)
            }

            purchaseButton.text = label
            // The click handler is set again on every bind, so the lambda captures the current
            // list and a recycled holder does not report the previous item's options.
            purchaseButton.setOnClickListener { onPurchaseClick(playableItems, availableToPurchase, availableToRent, it) }
            purchaseButton.makeVisible()
        } else {
            purchaseButton.makeGone()
        }
    }

    private fun onPurchaseClick(playableItems: List<ContentOption>, availableToPurchase: Boolean, availableToRent: Boolean, view: View) {
        listener?.onPurchase(playableItems, availableToPurchase, availableToRent)
    }

    /**
     * When both lists are non-empty, the tvi branch takes the tap and the pass list is not used
     * for the click. Each branch that shows the button also tries to show the already-subscribed
     * link.
     */
    private fun updateSubscribeButton(pass: List<ContentOption>, tvi: List<Option>) {
        if (pass.isNotEmpty() && tvi.isNotEmpty()) {
            subscribeButton.makeVisible()
            subscribeButton.setOnClickListener { onSubscribeTviClick(tvi, it) }
            setupAlreadySubscribeLink()
        } else if (pass.isNotEmpty()) {
            subscribeButton.makeVisible()
            subscribeButton.setOnClickListener { onSubscribePassClick(pass, it) }
            setupAlreadySubscribeLink()
        } else if (tvi.isNotEmpty()) {
            subscribeButton.makeVisible()
            subscribeButton.setOnClickListener { onTviOptionClick(tvi, it) }
            setupAlreadySubscribeLink()
        } else {
            subscribeButton.makeGone()
            alreadySubscribeLink.makeGone()
        }
    }

    private fun onTviOptionClick(tviOptions: List<Option>, it: View) {
        notifyTviOptionsSelected(tviOptions)
    }

    private fun onSubscribeTviClick(tviOptions: List<Option>, view: View) {
        notifyTviOptionsSelected(tviOptions)
    }

    private fun onSubscribePassClick(passOptions: List<ContentOption>, view: View) {
        // Only the first pass option is read. If it has no pass offer or no siCodes, the tap does
        // nothing.
        val passCode = passOptions.first().passOffer?.siCodes?.firstOrNull()
        if (passCode != null) {
            // The price can be null when the option has no store, and onWatch is still called with
            // it.
            val price = passOptions.first().store?.getFormattedPrice(itemView.context)
            listener?.onWatch(passCode, price)
        }
    }

    private fun notifyTviOptionsSelected(tviOptions: List<Option>) {
        // Gathers distinct values in first-seen order. ChannelContent adds its channelId rather
        // than a name, so for two ChannelOptions named A and a ChannelContent with id B, the list
        // is [A, B].
        val channelNames = ArrayList<String>()
        tviOptions.forEach {
            if (it is ChannelOption) {
                if (!channelNames.contains(it.channelName)) {
                    channelNames.add(it.channelName)
                }
            } else if (it is ChannelContent) {
                if (!channelNames.contains(it.channelId)) {
                    channelNames.add(it.channelId)
                }
            }
        }

        // A price is only passed on when exactly one option was selected
        val price = if (tviOptions.size == 1) {
            val option = tviOptions[0]
            if (option is ChannelOption) {
                option.store?.getFormattedPrice(itemView.context)
            } else if (option is ChannelContent) {
                // For ChannelContent, the price slot carries its number field, not a formatted
                // store price.
                option.number
            } else null
        } else null

        // onRent is still called when no names were collected.
        listener?.onRent(channelNames, price)
    }

    /**
     * This can only turn the link on, and it runs on every bind that shows the subscribe button,
     * so the strike-through and hit area are applied again each time.
     */
    private fun setupAlreadySubscribeLink() {
        if (showAlreadySubscribedLink) {
            alreadySubscribeLink.addStrikeThrough()
            alreadySubscribeLink.increaseHitArea(10f)
            alreadySubscribeLink.makeVisible()
            alreadySubscribeLink.setOnClickListener { onAlreadySubscribeClick(it) }
        }
    }

    private fun onAlreadySubscribeClick(it: View) {
        listener?.onAlreadySubscribed()
    }

    fun setListener(listener: OptionsListener) {
        this.listener = listener
    }

    fun bind(options: Gen8ContentOptions?, contentTitle: String) {
        var visible = false
        // The trailing == true turns the null from the safe call into false, so the row needs at
        // least one playable option.
        if (options != null && options.options != null && options.options?.any { it.isPlayable } == true) {
            titleView.makeVisible()
            recyclerView.makeVisible()

            // The non-null check on options.options was already made in the condition above.
            adapter.submitOptions(options.options!!)
            this.contentTitle = contentTitle

            // If playableItems is empty, the title keeps whatever text it already had.
            if (options.playableItems.isNotEmpty()) {
                titleView.text = itemView.context.getString(R.string.options_title_playable)
            }

            // Despite their names, passOptions feeds the purchase button, while subscribeOptions
            // reaches updateSubscribeButton as its pass parameter.
            val passOptions = ArrayList<ContentOption>()
            val subscribeOptions = ArrayList<ContentOption>()
            val tviOptions = ArrayList<Option>()

            // Live options go to the subscribe button, VOD/replay options to the purchase button
            options.options?.forEach {
                if (it is ContentOption) {
                    if (it.isLiveOption) {
                        subscribeOptions.add(it)
                    } else if (it.isVodOption || it.isReplayOption) {
                        passOptions.add(it)
                    }
                } else if ((it is ChannelOption || it is ChannelContent) && it.isLiveOption) {
                    tviOptions.add(it)
                }
            }

            updatePurchaseButton(passOptions)
            updateSubscribeButton(subscribeOptions, tviOptions)
            visible = true
        }

        // Every view is hidden so a recycled holder shows nothing from the item it showed before.
        if (!visible) {
            titleView.makeGone()
            recyclerView.makeGone()
            purchaseButton.makeGone()
            subscribeButton.makeGone()
            alreadySubscribeLink.makeGone()
        }
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(SubscriptionViewHolder::class.java)
    }
}
