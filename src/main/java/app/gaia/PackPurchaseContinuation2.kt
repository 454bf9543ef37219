/*
 * Sends a pack purchase: invoke reads the service and config from the provider on each call, puts
 * the two ids and the device fields from config into one request, and passes it to packPurchase
 * with the common query map.
 */
package app.gaia

import app.network.GaiaWsUtils
import app.purchase.model.PurchaseTransactionRequestIxreVo
import app.purchase.model.TransactionResponse
import retrofit2.Response

internal class PackPurchaseContinuation2(
    private val provider: GaiaTransactionWsProvider,
    private val offerContentId: String,
    private val productId: String
) {

    suspend operator fun invoke(): Response<TransactionResponse> {
        val service = provider.gaiaService
        val config = provider.config
        // Like the VOD purchase, this request also carries app and device.
        val request = PurchaseTransactionRequestIxreVo(
            offerContentId = offerContentId,
            productId = productId,
            deviceId = config.deviceId,
            deviceName = config.deviceName,
            app = config.app,
            device = config.device
        )
        val queryMap = GaiaWsUtils.buildCommonQueryParams(config, provider.callback, withToken = true, withProfileId = false)
        // The Response comes back unchecked, so callers must test for success themselves.
        return service.packPurchase(request, queryMap)
    }
}
