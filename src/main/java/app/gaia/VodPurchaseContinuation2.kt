/*
 * Submits a VOD purchase: invoking the instance builds a purchase request from the offer content
 * id, product id and the provider config's device and app details, then sends it with the common
 * query parameters.
 */
package app.gaia

import app.network.GaiaWsUtils
import app.purchase.model.TransactionResponse
import app.purchase.model.PurchaseTransactionRequestIxreVo
import retrofit2.Response

internal class VodPurchaseContinuation2(
        private val provider: GaiaTransactionWsProvider,
        private val offerContentId: String,
        private val productId: String
) {
    suspend operator fun invoke() : Response<TransactionResponse> {
        // Unlike the rent request, app and device are also passed, by name.
        val request = PurchaseTransactionRequestIxreVo(offerContentId, productId, provider.config.deviceId, provider.config.deviceName, app = provider.config.app, device = provider.config.device)
        val queryParams = GaiaWsUtils.buildCommonQueryParams(provider.config, provider.callback, withToken = true, withProfileId = false)
        return provider.gaiaService.vodPurchase(request, queryParams)
    }
}
