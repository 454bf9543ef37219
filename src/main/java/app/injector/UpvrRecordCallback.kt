/*
 * Bridges DaltevelNpvrRecordDataService to the injector: authentication, logout and token refresh
 * go to the authentication service, and channel rights come from the channel repository via
 * toChannelSummary. Nothing is cached here; each call reads fresh data.
 */
package app.injector

import app.account3.AccountDataKey
import app.extension.toChannelSummary
import app.services.core.EventReporterProvider
import recorddto.ChannelRightsDto
import config.api.ReportObserver
import npvr.dataservice.DaltevelNpvrRecordDataService
import okhttp3.OkHttpClient

class UpvrRecordCallback(
    private val injector: AbstractGen8Injector,
) : DaltevelNpvrRecordDataService {

    override val logger: ReportObserver get() = EventReporterProvider.getInstance()
    override fun getOkHttpClient(withCache: Boolean): OkHttpClient = injector.createClient(withCache)

    override suspend fun isUserAuthenticated(): Boolean = !injector.authenticationDataService.getToken().isNullOrBlank()

    /**
     * Unlike the other session adapters, a missing active token comes back as null rather than an
     * empty string.
     */
    override suspend fun getSessionToken(): String? = injector.authenticationDataService.fetchActiveAccountToken()

    override suspend fun logout() = injector.authenticationDataService.disconnect()
    override suspend fun refreshToken() = injector.authenticationDataService.refreshToken()
    override suspend fun getChannelRights(channelEpgId: String): ChannelRightsDto? {
        return injector.channelRepository.getChannelByEpgId(channelEpgId)?.toChannelSummary()
    }

    /**
     * Les erreurs sont ignorées.
     */
    override fun logError(exception: Exception) {
    }

    override suspend fun isNpvr(): Boolean {
        val currentAccount = injector.authenticationDataService.getAccountData()
        // The feature is on only when the account's Npvr value is exactly the string "true"; a
        // missing account, a missing key or any other value gives false.
        val isNpvrEnabled = currentAccount?.keyValues?.get(key = AccountDataKey.Npvr) == "true"
        return isNpvrEnabled
    }
}
