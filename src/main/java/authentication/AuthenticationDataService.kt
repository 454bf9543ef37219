/*
 * Wraps AscWsProvider for password-reset and login-check calls, building a fresh request id from
 * the config's context and CasAuthConfig before every call. The provider is created lazily on
 * first use and then shared by all three suspend methods. Only passwordMedia reshapes the
 * response, turning raw media entries into ResetMedia values; the other two return the provider's
 * Outcome unchanged.
 */
package authentication

import app.auth.error.AscError
import app.auth.error.ServiceCode
import app.model.ApiResult
import app.model.Outcome
import app.wsid.WsIdBuilder
import com.dalrera.android.services.authent.model.ResetMedia
import com.dalrera.android.services.authent.ws.asc.AscWsProvider
import com.dalrera.android.services.authent.ws.asc.ReinitPasswordRequest
import org.slf4j.LoggerFactory

class AuthenticationDataService(
    private val authenticationConfig: AuthenticationConfig,
    private val authenticationCallback: AuthenticationCallback,
) {

    companion object {
        private val LOG = LoggerFactory.getLogger(AuthenticationDataService::class.java)

        // "SMS" maps to 1, every other notification type to 2
        private fun toNotificationCode(notificationTypeRaw: String): Int {
            // The comparison is exact and case-sensitive, so "sms" yields 2.
            return if (notificationTypeRaw == "SMS") {
                1
            } else {
                2
            }
        }
    }

    /**
     * Built on first access, so constructing the service creates no provider; later calls reuse
     * the same instance.
     */
    private val ascWsProvider: AscWsProvider by lazy {
        AscWsProvider(
            authenticationConfig,
            authenticationCallback,
        )
    }

    /**
     * A Failure is returned as is, so callers see the provider's error untouched.
     */
    suspend fun passwordMedia(login: String): Outcome<List<ResetMedia>, ApiResult<AscError>> {
        val outcome = ascWsProvider.passwordMedia(login, WsIdBuilder.buildWsId(authenticationConfig.context, authenticationConfig.casAuthConfig))
        return when (outcome) {
            is Outcome.Success -> {
                val ascMediaIxreVoList = outcome.value.ascMediaIxreVoList
                val mediaList = ArrayList<ResetMedia>()
                // A null entry list still ends as a Success holding an empty list, not a Failure.
                if (ascMediaIxreVoList != null) {
                    for (media in ascMediaIxreVoList) {
                        val mediaMedium = media.media
                        val mediaNotification = media.notification
                        val mediaAddress = media.address
                        // Entries missing any of the three values are skipped
                        if (!mediaMedium.isNullOrEmpty() && !mediaNotification.isNullOrEmpty() && !mediaAddress.isNullOrEmpty()) {
                            // Example: notification "SMS" with a non-empty address and medium
                            // becomes ResetMedia(1, address, medium); entries keep the response
                            // order.
                            mediaList.add(
                                ResetMedia(
                                    toNotificationCode(mediaNotification),
                                    mediaAddress,
                                    mediaMedium,
                                )
                            )
                        }
                    }
                }

                Outcome.Success(mediaList)
            }
            is Outcome.Failure -> outcome
        }
    }

    /**
     * Only resetMedia.notification is read from the media, together with profilPSW.value; the
     * result passes through unchanged.
     */
    suspend fun reinitPassword2(login: String, resetMedia: ResetMedia, profilPSW: ServiceCode): Outcome<Unit, ApiResult<AscError>> {
        return ascWsProvider.reinitPassword(ReinitPasswordRequest(login, resetMedia.notification, profilPSW.value), WsIdBuilder.buildWsId(authenticationConfig.context, authenticationConfig.casAuthConfig))
    }

    /**
     * Unit on success means the check carries no payload; failures come straight from the
     * provider.
     */
    suspend fun verifyLogin2(login: String): Outcome<Unit, ApiResult<AscError>> {
        return ascWsProvider.verifyLogin(login, WsIdBuilder.buildWsId(authenticationConfig.context, authenticationConfig.casAuthConfig))
    }
}
