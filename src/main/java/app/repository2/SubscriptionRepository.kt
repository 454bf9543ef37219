/*
 * Declares subscription calls. Most return a purchase, checkout, cancel, renewal, SVOD pass, pack
 * or upgrade URL as a String, each keyed by an offer content id and a product id, with an
 * ApiResult<AppError> on failure. Offer lookups return content options for one content or a list
 * of them in a universe, and hasEntitlement checks one entitlement id.
 */
package app.repository2

import app.content.options.Gen8ContentOptions
import app.content.options.ProductContentOptions
import app.model.ApiResult
import app.model.Outcome
import app.model2.AppError
import app.model2.GroupType

interface SubscriptionRepository {
    suspend fun getPurchaseUrl(offerContentId: String, productId: String): Outcome<String, ApiResult<AppError>>
    suspend fun getCheckoutUrl(offerContentId: String, productId: String): Outcome<String, ApiResult<AppError>>
    suspend fun getCancelUrl(offerContentId: String, productId: String): Outcome<String, ApiResult<AppError>>
    suspend fun getRenewUrl(offerContentId: String, productId: String): Outcome<String, ApiResult<AppError>>
    suspend fun getOffer(contentId: String, universe: GroupType): Outcome<Gen8ContentOptions, ApiResult<AppError>>
    suspend fun hasEntitlement(offerContentId: String, productId: String, entitlementId: String): Outcome<Boolean, ApiResult<AppError>>
    /**
     * Batch form of getOffer; it returns ProductContentOptions rather than Gen8ContentOptions.
     */
    suspend fun getOffers(contentIds: List<String>, universe: GroupType): Outcome<List<ProductContentOptions>, ApiResult<AppError>>
    suspend fun getSvodPassUrl(svodPassId: String, offerContentId: String, productId: String): Outcome<String, ApiResult<AppError>>
    suspend fun getPackUrl(packId: String, offerContentId: String, productId: String): Outcome<String, ApiResult<AppError>>
    suspend fun getUpgradeUrl(offerContentId: String, productId: String): Outcome<String, ApiResult<AppError>>
    /**
     * forceUpdate defaults to false; unlike the URL calls, the failure type is Nothing?.
     */
    suspend fun updateSvodSubscriptions(forceUpdate: Boolean = false,): Outcome<Boolean, Nothing?>
    suspend fun clearSubscriptions()
}
