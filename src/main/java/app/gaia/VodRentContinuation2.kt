/*
 * Submits a VOD rental for an offer content id and product id, sending a request with the device
 * id and name from the provider config along with the common query parameters.
 */
package app.gaia

import app.network.GaiaWsUtils
import app.purchase.model.TransactionRequestIxreVo
import app.purchase.model.TransactionResponse
import retrofit2.Response

internal class VodRentContinuation2(private val provider: GaiaTransactionWsProvider, private val offerContentId: String, private val productId: String) {
    suspend operator fun invoke(): Response<TransactionResponse> {
        // App and device are not passed here, unlike the purchase request.
        val request = TransactionRequestIxreVo(offerContentId, productId, provider.config.deviceId, provider.config.deviceName)
        val queryParams = GaiaWsUtils.buildCommonQueryParams(provider.config, provider.callback, withToken = true, withProfileId = false)
        return provider.gaiaService.vodRent(request, queryParams)
    }
}
