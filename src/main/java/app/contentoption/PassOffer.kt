/*
 * Holds one pass offer, exposing only its siCodes and whether it can still be purchased; every
 * other field is visible only through toString.
 */
package app.contentoption

data class PassOffer(
    private val offerId: String,
    private val catalogPrice: Double,
    private val currentPrice: Double,
    private val startDate: Long,
    private val endDate: Long,
    private val buyable: Boolean,
    private val subscribed: Boolean,
    val siCodes: List<String>
) {
    /**
     * Buyable and not yet subscribed, e.g. buyable=true with subscribed=true gives false.
     */
    val isPurchasable: Boolean
        get() = buyable && !subscribed

    override fun toString(): String =
        "ContentOptionVodOfferPass(offerId=$offerId, catalogPrice=$catalogPrice, currentPrice=$currentPrice, " +
            "startDate=$startDate, endDate=$endDate, buyable=$buyable, subscribed=$subscribed, siCodes=$siCodes)"
}
