/*
 * Holds one video-on-demand offer as an immutable data class and classifies its state through
 * boolean predicates. Each predicate first matches rentingType, case-insensitively, to either est
 * or simple, then checks a combination of the inRent, buyable, inSVodSubscribed and inPackRented
 * flags; isPurchasable combines five of them and also requires streams.
 */
package contentoption

import com.dalrera.android.tv.gen8.model.Gen8Stream

data class ContentOptionVodOfferVod(

    val offerId: String,
    val offerType: String,
    val catalogPrice: Double,
    val currentPrice: Double,
    val rentalDuration: Long,
    val audioVersion: String,
    val startDate: Long,
    val endDate: Long,
    val definition: String,
    val audioFormat: String,
    val downloadable: Boolean,
    val rentingType: String,
    val inRent: Boolean,
    val rentingEndDate: Long?,
    val buyable: Boolean,
    val inPack: Boolean,
    val inSVod: Boolean,
    val inPackRented: Boolean,
    val inSVodSubscribed: Boolean,
    val subscribed: Boolean,
    val svodId: String?,
    val svodName: String?,
    val packId: String?,
    val streams: List<Gen8Stream>

) {
    /**
     * lowercase() is locale-independent, so "EST" and "Est" both match; a rentingType that is
     * neither est nor simple makes every predicate below false.
     */
    private fun isEstType()     = this.rentingType.lowercase() == "est"
    private fun isSimpleType()  = this.rentingType.lowercase() == "simple"
    fun isEstPackRented()       = isEstType() && !inRent && !inSVodSubscribed && inPackRented
    fun isSimpleBuyablePackRented()     = isSimpleType() && !inRent && buyable && !inSVodSubscribed && inPackRented
    fun isSimpleSvodSubscribedBuyable() = isSimpleType() && !inRent && buyable && inSVodSubscribed && !inPackRented
    fun isSimpleBuyable()       = isSimpleType() && !inRent && buyable && !inSVodSubscribed && !inPackRented
    fun isEstBuyable()          = isEstType() && !inRent && buyable && !inSVodSubscribed && !inPackRented

    // true when there are streams and one of the listed offer states applies
    fun isPurchasable(): Boolean {
        // Stays false when streams is empty, whatever the flags say.
        var purchasable = false
        if (this.streams.isNotEmpty()) {
            // Example: rentingType "Simple", inRent true, inSVodSubscribed and inPackRented false
            // gives true through isSimpleInRent; isSimpleBuyable and isEstBuyable are not checked
            // here.
            purchasable =  (isSimpleInRent()
                    || isSimpleBuyablePackRented()
                    || isEstInRent()
                    || isEstPackRented()
                    || isSimpleSvodSubscribedBuyable())
        }
        return purchasable
    }
    fun isEstInRent()       = isEstType() && inRent && !inSVodSubscribed && !inPackRented
    fun isSimpleInRent()    = isSimpleType() && inRent && !inSVodSubscribed && !inPackRented
    fun hasStreams()    = streams.isNotEmpty()
}
