/*
 * Holds one pack offer and classifies it by renting type as simple-rentable or est-rentable, each
 * also requiring the offer to be buyable and not already in rent.
 */
package app.contentoption

data class VodPackOffer(
    val offerId: String,
    val catalogPrice: Double,
    val currentPrice: Double,
    val rentalDuration: Long,
    private val startDate: Long,
    val endDate: Long,
    private val rentingType: String,
    val definition: String,
    private val buyable: Boolean,
    private val inPackRented: Boolean,
    private val inRent: Boolean,
    private val subscribed: Boolean
) {

    /**
     * Case-insensitive compare, so "EST" and "Est" both match; any other renting type is neither
     * est nor simple.
     */
    private val isRentingTypeEst
        get() = "est" == rentingType.lowercase()

    private val isRentingTypeSimple
        get() = "simple" == rentingType.lowercase()

    /**
     * Example: rentingType "Simple", buyable=true, inRent=false gives true; the same offer with
     * inRent=true gives false.
     */
    val isSimpleRentable: Boolean
        get() = isRentingTypeSimple && buyable && !inRent

    val isEstRentable: Boolean
        get() = isRentingTypeEst && buyable && !inRent

    override fun toString(): String =
        "ContentOptionVodOfferPack(offerId=$offerId, catalogPrice=$catalogPrice, currentPrice=$currentPrice, " +
            "rentalDuration=$rentalDuration, startDate=$startDate, endDate=$endDate, rentingType=$rentingType, " +
            "definition=$definition, buyable=$buyable, inPackRented=$inPackRented, inRent=$inRent, " +
            "subscribed=$subscribed)"
}
