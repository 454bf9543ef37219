/*
 * Declares session calls for the token, profile, validity, offline mode and logout, plus EPG and
 * replay channel lookups, an OkHttpClient getter and a ReportObserver.
 */
package app.repository2

import channel.dto.ChannelDto
import channel.dto.ProfileSession
import config.api.ReportObserver
import okhttp3.OkHttpClient

interface SessionRepository {
    suspend fun getSessionToken(): String
    suspend fun getUserProfile(): ProfileSession
    suspend fun logout()
    suspend fun isSessionValid(): Boolean
    suspend fun isOfflineMode(): Boolean
    suspend fun getChannelEpg(channelEpgId: String): ChannelDto?
    suspend fun getReplayCatalog(replayCatalogId: String): List<ChannelDto>
    fun getHttpClient(withCache: Boolean): OkHttpClient
    /**
     * Exposed as a property, so reading it needs no coroutine.
     */
    val reportObserver: ReportObserver
}
