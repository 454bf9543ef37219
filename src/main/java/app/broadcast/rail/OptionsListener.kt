/*
 * Callbacks a purchase options row uses to pass its subscribe, purchase and already-subscribed
 * clicks to the host.
 */
package app.broadcast.rail

import app.contentoption.ContentOption

interface OptionsListener {
    fun onAlreadySubscribed()

    fun onPurchase(rentPurchaseOptions: List<ContentOption>, hasRent: Boolean, hasPurchase: Boolean)

    fun onWatch(siCode: String, formattedPrice: String?)

    fun onRent(channelNames: List<String>, formattedPrice: String?)
}
