/*
 * Confirms a VOD transaction: invoke adds the entitlement id to the offer content id, the product
 * id and the device id and name from config, then posts the request through vodConfirm, whose
 * Response carries a ConfirmTransactionResult rather than a TransactionResponse.
 */
package app.gaia

import app.network.GaiaWsUtils
import app.purchase.model.ConfirmTransactionRequest
import app.purchase.model.ConfirmTransactionResult
import retrofit2.Response

internal class VodConfirmContinuation2(
    private val provider: GaiaTransactionWsProvider,
    private val offerContentId: String,
    private val productId: String,
    private val entitlementId: String
) {

    suspend operator fun invoke(): Response<ConfirmTransactionResult> {
        val service = provider.gaiaService
        val config = provider.config
        // Constructor values are fixed, so repeated invoke calls resend the same entitlement.
        val request = ConfirmTransactionRequest(
            offerContentId = offerContentId,
            productId = productId,
            deviceId = config.deviceId,
            deviceName = config.deviceName,
            entitlementId = entitlementId
        )
        val queryMap = GaiaWsUtils.buildCommonQueryParams(config, provider.callback, withToken = true, withProfileId = false)
        return service.vodConfirm(request, queryMap)
    }
}
