/*
 * Adapts the injector to ServiceAvailability. HTTP clients come from getHttpClient, session and
 * token calls go to authenticationDataService, and channel rights are mapped from
 * channelRepository. The service counts as available only when the account lines include an active
 * landline.
 */
package app.injector

import app.account3.hasActiveLandline
import app.config.ServiceAvailability
import app.extension.toChannelSummary
import app.services.core.EventReporterProvider
import config.api.ReportObserver
import okhttp3.OkHttpClient
import recorddto.ChannelRightsDto

class RpvrCallbackImpl(
    private val injector: AbstractGen8Injector
) : ServiceAvailability {

    /**
     * This is fetched from EventReporterProvider.getInstance() on each read rather than stored.
     */
    override val logger: ReportObserver
        get() = EventReporterProvider.getInstance()

    override fun getOkHttpClient(withCache: Boolean): OkHttpClient {
        return injector.getHttpClient(withCache)
    }

    override suspend fun isUserAuthenticated(): Boolean {
        // A null, empty or whitespace-only token counts as not authenticated.
        return !injector.authenticationDataService.getToken().isNullOrBlank()
    }

    override suspend fun getSessionToken(): String? {
        return injector.authenticationDataService.fetchActiveAccountToken()
    }

    override suspend fun logout() {
        injector.authenticationDataService.disconnect()
    }

    override suspend fun refreshToken() {
        injector.authenticationDataService.refreshToken()
    }

    /**
     * This is null when no channel matches channelEpgId; otherwise the channel is converted with
     * toChannelSummary.
     */
    override suspend fun getChannelRights(channelEpgId: String): ChannelRightsDto? {
        return injector.channelRepository.getChannelByEpgId(channelEpgId)?.toChannelSummary()
    }

    override fun logError(exception: Exception) {
        // Exceptions are ignored.
    }

    override suspend fun isAvailable(): Boolean {
        return injector.authenticationDataService.getAccountLines().hasActiveLandline()
    }
}
