/*
 * Holds content ids and a group type; invoking the instance asks the version 4 content options
 * endpoint for them and hands back the unprocessed Retrofit response.
 */
package app.gaia

import app.model2.GroupType
import app.network.GaiaWsUtils
import app.purchase.model.ContentOptionIxreVo
import retrofit2.Response

internal class ContentOptionsV4Continuation(
        private val provider: GaiaTransactionWsProvider,
        private val contentIds: String,
        private val groupType: GroupType
) {
    suspend operator fun invoke() : Response<List<ContentOptionIxreVo>> {
        // Built per call from the provider's current config and callback.
        val queryParams = GaiaWsUtils.buildCommonQueryParams(provider.config, provider.callback, withToken = true, withProfileId = false)
        return provider.gaiaService.getContentOptionsV4(contentIds, groupType.value, queryParams)
    }
}
