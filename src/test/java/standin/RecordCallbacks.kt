package standin

import app.config.ServiceAvailability
import config.api.ReportObserver
import npvr.dataservice.DaltevelNpvrRecordDataService
import okhttp3.OkHttpClient
import recorddto.ChannelRightsDto

/**
 * What the injector's record callbacks give the record services, for a signed-in user whose
 * session [token] the recorder stand-ins know: the NPVR option of the account, whether a live
 * landline (and so a box) is there, and the rights on the channels.
 */
class RecordCallbacks(
    var token: String?,
    var npvr: Boolean = true,
    var landline: Boolean = true,
    var rights: (String) -> ChannelRightsDto? = { ChannelRightsDto(it, hasAccess = true, isNpvr = true) },
) : DaltevelNpvrRecordDataService, ServiceAvailability {
    val errors = mutableListOf<Exception>()
    var refreshes = 0
    override val logger: ReportObserver = object : ReportObserver {}
    override fun getOkHttpClient(withCache: Boolean): OkHttpClient = OkHttpClient()
    override suspend fun isUserAuthenticated(): Boolean = token != null
    override suspend fun getSessionToken(): String? = token
    override suspend fun logout() { token = null }
    override suspend fun refreshToken() { refreshes++ }
    override suspend fun getChannelRights(channelEpgId: String): ChannelRightsDto? = rights(channelEpgId)
    override fun logError(exception: Exception) { errors.add(exception) }
    override suspend fun isNpvr(): Boolean = npvr
    override suspend fun isAvailable(): Boolean = landline
}
