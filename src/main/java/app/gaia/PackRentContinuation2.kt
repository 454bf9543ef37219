/*
 * Sends a pack rental for one offer content and product, pairing the two ids with the device id
 * and name taken from the provider's config when invoke runs.
 */
package app.gaia

import app.network.GaiaWsUtils
import app.purchase.model.TransactionRequestIxreVo
import app.purchase.model.TransactionResponse
import retrofit2.Response

internal class PackRentContinuation2(
    private val provider: GaiaTransactionWsProvider,
    private val offerContentId: String,
    private val productId: String
) {

    suspend operator fun invoke(): Response<TransactionResponse> {
        val service = provider.gaiaService
        val config = provider.config
        val request = TransactionRequestIxreVo(
            offerContentId = offerContentId,
            productId = productId,
            deviceId = config.deviceId,
            deviceName = config.deviceName
        )
        // The token flag is on and the profile id flag is off, matching the other transaction
        // calls here.
        val queryMap = GaiaWsUtils.buildCommonQueryParams(config, provider.callback, withToken = true, withProfileId = false)
        return service.packRent(request, queryMap)
    }
}
