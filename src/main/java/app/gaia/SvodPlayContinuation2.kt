/*
 * Starts SVOD playback for a pass: the SVOD pass id travels with the offer content id, the product
 * id and the config's device id and name, and svodPlay receives that request with the shared query
 * map.
 */
package app.gaia

import app.network.GaiaWsUtils
import app.purchase.model.SvodPlayTransactionRequestIxreVo
import app.purchase.model.TransactionResponse
import retrofit2.Response

internal class SvodPlayContinuation2(
    private val provider: GaiaTransactionWsProvider,
    private val svodPassId: String,
    private val offerContentId: String,
    private val productId: String
) {

    suspend operator fun invoke(): Response<TransactionResponse> {
        val service = provider.gaiaService
        val config = provider.config
        val request = SvodPlayTransactionRequestIxreVo(
            svodPassId = svodPassId,
            offerContentId = offerContentId,
            productId = productId,
            deviceId = config.deviceId,
            deviceName = config.deviceName
        )
        val queryMap = GaiaWsUtils.buildCommonQueryParams(config, provider.callback, withToken = true, withProfileId = false)
        // HTTP error statuses stay inside the returned Response for the caller to read.
        return service.svodPlay(request, queryMap)
    }
}
