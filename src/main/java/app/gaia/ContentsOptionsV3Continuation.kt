/*
 * Holds content ids and a group type; invoking the instance queries the version 3 contents options
 * endpoint and returns the Retrofit response unchanged, leaving status and body checks to the
 * caller.
 */
package app.gaia

import app.model2.GroupType
import app.network.GaiaWsUtils
import app.purchase.model.ContentsOptionIxreVo
import retrofit2.Response

internal class ContentsOptionsV3Continuation(
        private val provider: GaiaTransactionWsProvider,
        private val contentIds: String,
        private val groupType: GroupType
) {
    suspend operator fun invoke() : Response<List<ContentsOptionIxreVo>> {
        val queryParams = GaiaWsUtils.buildCommonQueryParams(provider.config, provider.callback, withToken = true, withProfileId = false)
        // Same arguments as getContentOptionsV3, but the items come back as ContentsOptionIxreVo
        // instead.
        return provider.gaiaService.getContentsOptionsV3(contentIds, groupType.value, queryParams)
    }
}
