/*
 * Starts a pack play transaction: invoking the instance wraps the pack, offer content and product
 * ids with the device id and name from the provider config, then posts that request with the
 * common query parameters.
 */
package app.gaia

import app.network.GaiaWsUtils
import app.purchase.model.PackPlayTransactionRequestIxreVo
import app.purchase.model.TransactionResponse
import retrofit2.Response

internal class PackPlayContinuation2(
        private val provider: GaiaTransactionWsProvider,
        private val packId: String,
        private val offerContentId: String,
        private val productId: String
) {
    suspend operator fun invoke() : Response<TransactionResponse> {
        // The request is built from positional arguments, so their order must match the
        // constructor of PackPlayTransactionRequestIxreVo.
        val request = PackPlayTransactionRequestIxreVo(
                packId,
                offerContentId,
                productId,
                provider.config.deviceId,
                provider.config.deviceName
        )
        val queryParams = GaiaWsUtils.buildCommonQueryParams(provider.config, provider.callback, withToken = true, withProfileId = false)
        return provider.gaiaService.packPlay(request, queryParams)
    }
}
