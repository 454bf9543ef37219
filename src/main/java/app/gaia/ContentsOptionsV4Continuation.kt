/*
 * Holds content ids and a group type; invoking the instance requests the version 4 contents
 * options list and returns the raw Retrofit response without inspecting it.
 */
package app.gaia

import app.model2.GroupType
import app.network.GaiaWsUtils
import app.purchase.model.ContentsOptionIxreVo
import retrofit2.Response

internal class ContentsOptionsV4Continuation(
        private val provider: GaiaTransactionWsProvider,
        private val contentIds: String,
        private val groupType: GroupType
) {
    suspend operator fun invoke() : Response<List<ContentsOptionIxreVo>> {
        val queryParams = GaiaWsUtils.buildCommonQueryParams(provider.config, provider.callback, withToken = true, withProfileId = false)
        // The group type is sent as its value, and contentIds goes through as one string.
        return provider.gaiaService.getContentsOptionsV4(contentIds, groupType.value, queryParams)
    }
}
