package app.offer.model

/**
 * Adding a constant forces every exhaustive when over this enum to handle it.
 */
enum class PurchaseMode {

    /**
     * Rent mode
     */
    RENT,

    /**
     * Purchase mode
     */
    PURCHASE

}
