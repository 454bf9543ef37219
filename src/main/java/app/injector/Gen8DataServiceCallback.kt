/*
 * Adapts AbstractGen8Injector to SessionRepository: each member reads from the injector's
 * authentication service, channel repository or network state and reshapes the result, holding no
 * state of its own. Channel lookups convert records to ChannelDto with the application taken from
 * getApplication(injector).
 */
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
    override val reportObserver: ReportObserver get() = EventReporterProvider.getInstance()
    override fun getHttpClient(withCache: Boolean): OkHttpClient = injector.createClient(withCache)
    /**
     * A session counts as valid only when getToken returns a non-blank value; null, empty or
     * whitespace-only tokens all give false.
     */
    override suspend fun isSessionValid(): Boolean = !injector.authenticationDataService.getToken().isNullOrBlank()
    override suspend fun logout() = injector.authenticationDataService.disconnect()
    override suspend fun getChannelEpg(channelEpgId: String): ChannelDto? {
        return injector.channelRepository.getChannelByEpgId(channelEpgId)?.toChannelViewModel(getApplication(injector))
    }

    /**
     * The token of the active account; empty when nobody is signed in.
     */
    override suspend fun getSessionToken(): String = injector.authenticationDataService.fetchActiveAccountToken() ?: ""


    override suspend fun getReplayCatalog(replayCatalogId: String): List<ChannelDto> {
        return injector.channelRepository.getChannelsByReplayCatalogId(replayCatalogId)
            .map { it.toChannelViewModel(getApplication(injector)) }
    }

    override suspend fun isOfflineMode(): Boolean {
        // The online check runs on the IO dispatcher and is inverted, so offline mode is true
        // exactly when isOnline is false.
        return withContext(Dispatchers.IO) {
            !injector.isOnline
        }
    }

    override suspend fun getUserProfile(): ProfileSession {
        val accountToken = injector.authenticationDataService.fetchActiveAccountToken() ?: ""
        val currentUser = injector.authenticationDataService.getCurrentUser()
        // A missing token or user falls back to an empty string, so ProfileSession receives two
        // non-null values.
        val currentUserId = currentUser?.id ?: ""
        return ProfileSession(accountToken, currentUserId)
    }
}
