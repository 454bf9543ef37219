package app.offer.model

/**
 * Offer kind
 */
enum class OfferKind {
    /**
     * VOD Offer
     */
    VOD,

    /**
     * Pack Offer
     */
    PACK
}
