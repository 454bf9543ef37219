package app.injector

import app.extension.toChannelViewModel
import app.repository2.SessionRepository
import app.services.core.EventReporterProvider
import channel.dto.ChannelDto
import channel.dto.ProfileSession
import config.api.ReportObserver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

class Gen8DataServiceCallback(
    private val injector: AbstractGen8Injector,
) : SessionRepository {
    override fun getStorage(): ReportObserver = EventReporterProvider.getInstance()
    override fun getHttpClient(withCache: Boolean): OkHttpClient = injector.createApi(withCache)
    /**
     * A null, empty or whitespace-only token counts as signed out.
     */
    override suspend fun isUserAuthenticated(): Boolean = !injector.authenticationDataService.getToken().isNullOrBlank()
    override suspend fun logout() = injector.authenticationDataService.disconnect()
    override suspend fun getChannelEpg(channelEpgId: String): ChannelDto? {
        return injector.liveSessionMapper.findChannel(channelEpgId)?.toChannelViewModel(getApplication(injector))
    }

    /**
     * Unlike the other token methods here, this goes through tokenProvider rather than reading the
     * active account token directly.
     */
    override suspend fun getSessionToken(): String? = injector.tokenProvider.getSessionToken(
        getApplication(injector),
        injector.authenticationDataService,
    )

    override suspend fun getReplayCatalog(replayCatalogId: String): List<ChannelDto> {
        return injector.liveSessionMapper.findChannelsByReplayCatalog(replayCatalogId)
            .map { it.toChannelViewModel(getApplication(injector)) }
    }

    /**
     * Tracking is disabled whenever the device is offline. The connectivity check runs on the IO
     * dispatcher.
     */
    override suspend fun noTracking(): Boolean {
        return withContext(Dispatchers.IO) {
            !injector.networkState.isOnline()
        }
    }

    override suspend fun getUserInfo(): ProfileSession {
        // A missing token or user becomes an empty string, so a ProfileSession is always returned
        // and never null.
        val accountToken = injector.authenticationDataService.fetchActiveAccountToken() ?: ""
        val currentUser = injector.authenticationDataService.getCurrentUser()
        val currentUserId = currentUser?.id ?: ""
        return ProfileSession(accountToken, currentUserId)
    }
}
