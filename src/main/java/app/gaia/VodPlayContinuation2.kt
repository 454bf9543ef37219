/*
 * Requests VOD playback for one offer content and product, with the device id and name from the
 * provider's config, through vodPlay and the common query map.
 */
package app.gaia

import app.network.GaiaWsUtils
import app.purchase.model.TransactionRequestIxreVo
import app.purchase.model.TransactionResponse
import retrofit2.Response

internal class VodPlayContinuation2(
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
        // The query map draws on the provider's callback as well as config, and it is rebuilt on
        // every invoke.
        val queryMap = GaiaWsUtils.buildCommonQueryParams(config, provider.callback, withToken = true, withProfileId = false)
        return service.vodPlay(request, queryMap)
    }
}
