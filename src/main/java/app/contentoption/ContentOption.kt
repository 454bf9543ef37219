/*
 * Models one purchasable content option as lists of VOD offers and pack offers plus at most one
 * pass offer, split by offer type from a purchase value object's single offers list. The
 * companion's three builders each filter that list with a case-insensitive type match and copy the
 * fields into the matching offer class. The base-class flags are recomputed from those lists on
 * every read: a VOD option needs a simple-buyable VOD offer or a simple-rentable pack, a replay
 * option an est-buyable VOD offer or an est-rentable pack, and a live option a purchasable pass.
 */
package app.contentoption

import com.dalrera.android.tv.gen8.model.Store
import app.purchase.model.ContentOptionIxreVo
import app.gen8.convert.Gen8Converters
import app.content.options.ContentOption as BaseContentOption
import contentoption.ContentOptionVodOfferVod
import java.util.Locale

class ContentOption(
    productId: String,
    val title: String,
    val store: Store?,
    val vodOffers: List<ContentOptionVodOfferVod>,
    val packOffers: List<VodPackOffer>,
    val passOffer: PassOffer?,
) : BaseContentOption(productId) {

    /**
     * A single malformed offer of type VOD, PACK or SVOD makes the whole construction throw, since
     * each builder asserts its required fields non-null.
     */
    constructor(
        store: Store?,
        contentOptionIxreVo: ContentOptionIxreVo
    ) : this(
        productId = contentOptionIxreVo.productId,
        title = contentOptionIxreVo.title,
        store = store,
        vodOffers = vodOffersOf(contentOptionIxreVo),
        packOffers = packOffersOf(contentOptionIxreVo),
        passOffer = passOfferOf(contentOptionIxreVo)
    )

    /**
     * First purchasable VOD offer in list order, or null when there is none; recomputed on each
     * read.
     */
    val subscriptionVod
        get() = vodOffers.firstOrNull { it.isPurchasable() }

    override fun toString() = ""

    private fun hasSimpleRentablePack(): Boolean = packOffers.any { it.isSimpleRentable }

    private fun hasEstRentablePack(): Boolean = packOffers.any { it.isEstRentable }

    private fun hasRentableVod(): Boolean = vodOffers.any { it.isSimpleBuyable() }

    private fun hasBuyableVod(): Boolean = vodOffers.any { it.isEstBuyable() }

    /**
     * Either simple source is enough, e.g. no VOD offers but one simple pack that is buyable and
     * not in rent gives true.
     */
    override val isVodOption: Boolean
        get() = hasRentableVod() || hasSimpleRentablePack()

    override val isReplayOption: Boolean
        get() = hasBuyableVod() || hasEstRentablePack()

    override val isLiveOption: Boolean
        get() = passOffer?.isPurchasable ?: false

    /**
     * Looks only at VOD offers, so with no VOD offers this is false even when a pack or pass is
     * purchasable.
     */
    override val isAvailable: Boolean
        get() = vodOffers.any {
            it.isPurchasable()
        }

    companion object {
        /**
         * Keeps offers whose type equals VOD ignoring case ("vod" passes, a null type is dropped)
         * and maps each one; a null offers list gives an empty list.
         */
        private fun vodOffersOf(
            contentOptionIxreVo: ContentOptionIxreVo
        ): List<ContentOptionVodOfferVod> = contentOptionIxreVo.offers ?.filter {
            it.offerType?.uppercase(Locale.getDefault()) == "VOD"
        } ?.map {
            ContentOptionVodOfferVod(
                offerId = it.offerId!!,
                offerType = it.offerType!!,
                catalogPrice = it.catalogPrice!!,
                currentPrice = it.currentPrice!!,
                rentalDuration = it.rentalDuration!!,
                audioVersion = it.audioVersion!!,
                startDate = it.startDate!!,
                endDate = it.endDate!!,
                definition = it.definition!!,
                audioFormat = it.audioFormat ?: "",
                downloadable = it.downloadable,
                rentingType = it.rentingType!!,
                inRent = it.inRent,
                rentingEndDate = it.rentingEndDate,
                buyable = it.buyable,
                inPack = it.inPack,
                inSVod = it.inSVod,
                inPackRented = it.inPackRented,
                inSVodSubscribed = it.inSVodSubscribed,
                subscribed = it.subscribed,
                svodId = it.svodId,
                svodName = it.svodName,
                packId = it.packId,
                streams = it.streams?.mapNotNull { stream -> Gen8Converters.toStream(stream = stream)} ?: emptyList()
            )
        } ?: emptyList()

        /**
         * Same filtering as vodOffersOf but for type PACK, asserting only the fields a pack offer
         * carries.
         */
        private fun packOffersOf(
            contentOptionIxreVo: ContentOptionIxreVo
        ): List<VodPackOffer> = contentOptionIxreVo.offers?.filter {
            it.offerType?.uppercase(Locale.getDefault()) == "PACK"
        } ?.map {
            VodPackOffer(
                offerId = it.offerId!!,
                catalogPrice = it.catalogPrice!!,
                currentPrice = it.currentPrice!!,
                rentalDuration = it.rentalDuration!!,
                startDate = it.startDate!!,
                endDate = it.endDate!!,
                rentingType = it.rentingType!!,
                definition = it.definition!!,
                buyable = it.buyable,
                inPackRented = it.inPackRented,
                inRent = it.inRent,
                subscribed = it.subscribed,
            )
        } ?: emptyList()

        /**
         * Takes only the first SVOD offer, so later SVOD offers are ignored; a missing tviSvodIds
         * list becomes empty siCodes.
         */
        private fun passOfferOf(
            contentOptionIxreVo: ContentOptionIxreVo
        ): PassOffer? = contentOptionIxreVo.offers?.firstOrNull {
            it.offerType?.uppercase(Locale.getDefault()) == "SVOD"
        } ?.let {
            PassOffer(
                offerId = it.offerId!!,
                catalogPrice = it.catalogPrice!!,
                currentPrice = it.currentPrice!!,
                startDate = it.startDate!!,
                endDate = it.endDate!!,
                buyable = it.buyable,
                subscribed = it.subscribed,
                siCodes = it.tviSvodIds ?: emptyList()
            )
        }
    }
}
