/*
 * Holds content ids and a group type so that invoking the instance calls the version 3 content
 * options endpoint and returns the raw Retrofit response.
 */
package app.gaia

import app.model2.GroupType
import app.network.GaiaWsUtils
import app.purchase.model.ContentOptionIxreVo
import retrofit2.Response

internal class ContentOptionsV3Continuation(
        private val provider: GaiaTransactionWsProvider,
        private val contentIds: String,
        private val groupType: GroupType
) {
    suspend operator fun invoke() : Response<List<ContentOptionIxreVo>> {
        // Query parameters are rebuilt from the provider's config and callback on every
        // invocation, not at construction.
        val queryParams = GaiaWsUtils.buildCommonQueryParams(provider.config, provider.callback, withToken = true, withProfileId = false)
        return provider.gaiaService.getContentOptionsV3(contentIds, groupType.value, queryParams)
    }
}
