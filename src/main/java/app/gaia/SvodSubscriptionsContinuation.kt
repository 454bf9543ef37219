/*
 * Fetches the customer's SVOD subscriptions; it takes only the provider, since the endpoint
 * receives nothing but the common query parameters, which carry the token and omit the profile id.
 */
package app.gaia

import app.network.GaiaWsUtils
import app.purchase.model.SvodSubscriptionIxreVo
import retrofit2.Response

internal class SvodSubscriptionsContinuation(
        private val provider: GaiaTransactionWsProvider
) {
    suspend operator fun invoke() : Response<List<SvodSubscriptionIxreVo>> {
        val queryParams = GaiaWsUtils.buildCommonQueryParams(provider.config, provider.callback, withToken = true, withProfileId = false)
        return provider.gaiaService.getSvodCustomerSubscriptions(queryParams)
    }
}
