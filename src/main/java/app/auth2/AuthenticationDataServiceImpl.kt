package app.auth2

import androidx.lifecycle.MutableLiveData
import app.account.auth.ActivationException
import app.account.auth.AuthenticationException
import app.account.auth.ConfigurationException
import app.account.auth.DeviceErrorHandler
import app.account.auth.LoginErrorHandler
import app.account.auth.LoginException
import app.account.auth.LogoutErrorHandler
import app.account.auth.LogoutException
import app.account.auth.NetworkException
import app.account.auth.PasswordErrorHandler
import app.account.auth.ProfileException
import app.account.auth.ServerException
import app.account.auth.SessionException
import app.account.auth.TokenException
import app.account.auth.AccountErrorHandler
import app.account3.AccountDataKey
import app.model2.AppError
import app.account3.AuthenticationState
import app.dao.Gen8ProfilesStorage
import app.dao.TokenStorage
import app.model.ApiResult
import app.model.Outcome
import app.profile.HeimdallUserProfilesIxreVo as UserProfile2
import app.rights.UserRightsIxreVo
import app.storage3.ActiveAccount
import authent.support.AccountLineFormatter
import authent.ws.AccountLinesWsClient
import authent.ws.ProfileFactory
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.tv.authent.model.AccountLine
import kotlin.jvm.internal.Ref.ObjectRef
import profile.Gen8ProfileIxreVo

class AuthenticationDataServiceImpl(
    private val accountLinesWsClient: AccountLinesWsClient,
    private val tokenStorage: TokenStorage,
    private val profilesStorage: Gen8ProfilesStorage,
) : AuthenticationDataService {

    /**
     * Each call returns a new MutableLiveData with no value set, so observers receive nothing
     * until a state is posted.
     */
    object MutableLiveDataFactory : Function0<MutableLiveData<AuthenticationState>> {
        override fun invoke(): MutableLiveData<AuthenticationState> {
            return MutableLiveData()
        }
    }

    class HeimdallUserProfilesAsync(
        private val outer: AuthenticationDataServiceImpl,
        private val login: String
    ) {
        /**
         * Holds the login so the request can be started later; every invocation sends a new
         * request, and nothing is cached.
         */
        suspend operator fun invoke(): Outcome<UserProfile2, ApiResult<AppError>> {
            return outer.accountLinesWsClient.getUserProfiles(login)
        }
    }

    class DaltevelUserRightsAsync(
        private val outer: AuthenticationDataServiceImpl,
        private val login: String
    ) {
        suspend operator fun invoke(): Outcome<UserRightsIxreVo, ApiResult<AppError>> {
            return outer.accountLinesWsClient.getUsersRights(login)
        }
    }

    /**
     * Passes every LoginErrorHandler callback straight to the PasswordErrorHandler, so errors from
     * a re-login reach the same handler as the logout errors.
     */
    class FlowCollectorAdapter(
        private val handler: PasswordErrorHandler
    ) : LoginErrorHandler {

        override suspend fun onAuthenticationError(exception: AuthenticationException) = handler.onAuthenticationError(exception)

        override suspend fun onProfileError(exception: ProfileException) = handler.onProfileError(exception)

        override suspend fun onLoginError(exception: LoginException) = handler.onLoginError(exception)

        override suspend fun onNetworkError(exception: NetworkException) = handler.onNetworkError(exception)

        override suspend fun onSessionError(exception: SessionException) = handler.onSessionError(exception)

        override suspend fun onConfigurationError(exception: ConfigurationException) = handler.onConfigurationError(exception)

        override suspend fun onTokenError(exception: TokenException) = handler.onTokenError(exception)

        override suspend fun onActivationError(exception: ActivationException) = handler.onActivationError(exception)

        override suspend fun onServerError(exception: ServerException) = handler.onServerError(exception)

        override suspend fun onSuccess() = handler.onSuccess()

    }

    class FlowCollectorWithCompletion(
        private val handler: PasswordErrorHandler,
        private val outer: AuthenticationDataServiceImpl,
        private val login: String,
        private val key: String,
        private val adapter: FlowCollectorAdapter
    ) : LogoutErrorHandler {

        override suspend fun onAuthenticationError(exception: AuthenticationException) {
            handler.onAuthenticationError(exception)
        }

        override suspend fun onProfileError(exception: ProfileException) {
            handler.onProfileError(exception)
        }

        override suspend fun onLogoutError(exception: LogoutException) {
            handler.onLogoutError(exception)
        }

        // Once logged out, log in again with the same credentials
        override suspend fun onSuccess() {
            // Login errors from this second step go through the adapter to the same handler that
            // received the logout callbacks.
            outer.login(login, key, adapter)
        }
    }

    class SunKpiHeimdallProfilesTracker(
        private val login: String,
        private val accountLines: List<AccountLine>,
        private val outer: AuthenticationDataServiceImpl,
        private val userProfile: UserProfile2
    ) {
        operator fun invoke() {
            val brandNames = AccountLineFormatter.buildSummary(accountLines)

            outer.sunKpi().reporter().onEvent(
                Event.builder()
                    .setType("data_${outer.accountLinesWsClient.heimdallEndpoint}_user_profiles_v2")
                    .setKey("brands")
                    .setValue(brandNames).build()
            )

            when {
                // The siebelid_swap event is sent only when this flag is enabled; the brands event
                // above is always sent.
                outer.configuration().isSiebelIdSwapKpiEnabled() -> {
                    val bundle = AccountLineFormatter.toBundle(
                        mainSiebelId = userProfile.siebelId,
                        mainAccountLines = userProfile.logins,
                        altSiebelId = userProfile.originalSiebelId,
                        suggestedLogins = userProfile.suggestedLogins
                    )
                    outer.sunKpi().reporter().onEvent(
                        Event.builder()
                            .setType("data_heimdall_user_profiles_v2")
                            .setKey("siebelid_swap").setValue("${userProfile.originalSiebelId != null}").setKvStore(
                                bundle
                            ).build()
                    )
                }
            }
        }
    }

    class SunKpiDaltevelUserRightsTracker(
        private val rights: Map<String, String>,
        private val outer: AuthenticationDataServiceImpl
    ) {
        /**
         * Each right is reported only if its key is present. The result is null unless both
         * RmcSport keys exist, for example offer "A" and status "B" give the value "A/B".
         */
        operator fun invoke(): Unit? {
            rights[AccountDataKey.Geolocation.dbValue]?.let { geolocation ->
                outer.sunKpi().reporter().onEvent(
                    Event.builder()
                        .setType("data_${outer.accountLinesWsClient.daltevelEndpoint}_users_rights_v4")
                        .setKey("geolocation")
                        .setValue(geolocation).build()
                )
            }
            rights[AccountDataKey.Npvr.dbValue]?.let { npvr ->
                outer.sunKpi().reporter().onEvent(
                    Event.builder()
                        .setType("data_${outer.accountLinesWsClient.daltevelEndpoint}_users_rights_v4")
                        .setKey("npvr")
                        .setValue(npvr).build()
                )
            }
            return rights[AccountDataKey.RmcSportOffer.dbValue]?.let { offer ->
                rights[AccountDataKey.RmcSportStatus.dbValue]?.let { status ->
                    outer.sunKpi().reporter().onEvent(
                        Event.builder()
                            .setType("data_${outer.accountLinesWsClient.daltevelEndpoint}_users_rights_v4")
                            .setKey("rmcsport")
                            .setValue("$offer/$status").build()
                    )
                    Unit
                }
            }
        }
    }

    class Gen8ProfilesDataResultHandler(
        private val outer: AuthenticationDataServiceImpl,
        private val login: String,
        private val profiles: List<Gen8ProfileIxreVo>,
        private val ownerRef: ObjectRef<String>
    ) {
        suspend operator fun invoke() {
            // Old rows are deleted before inserting, so the stored profiles for this login become
            // exactly the received set. Profiles that toSession maps to null are dropped.
            outer.profilesStorage.deleteByLogin(login)
            // The request has completed, so the login no longer counts as pending.
            outer.pendingGen8ProfilesRequests.remove(login)
            val storedProfilesList = profiles
                .mapNotNull { p ->
                    ProfileFactory.toSession(
                        profile = p,
                        owner = ownerRef.element == p.profileId,
                        login = login
                    )
                }
                .toList()

            // insert the received profiles
            for (p in storedProfilesList) {
                outer.profilesStorage.insert(p)
            }
            // Sent after all inserts, so listeners never see a partial profile list.
            outer.onDataUpdated(
                login,
                "gen8_profiles"
            )
        }
    }

    class SyncErrorCollector(
        private val handler: AccountErrorHandler
    ) : DeviceErrorHandler {

        /**
         * Only authentication errors are forwarded; the other DeviceErrorHandler callbacks keep
         * their defaults.
         */
        override suspend fun onAuthenticationError(exception: AuthenticationException) {
            handler.onAuthenticationError(exception)
        }

    }

    class TokenExpiredSyncHandler(
        private val token: String,
        private val outer: AuthenticationDataServiceImpl,
        private val login: String
    ) {

        // Only drops the stored token if it is still the expired one
        suspend operator fun invoke() = if (token == outer.tokenStorage.findByLogin(login)?.token) {
            // If another token has been stored since, or none is stored for the login, the
            // comparison fails and nothing is deleted or invalidated.
            outer.onDataInvalidated(
                login,
                "token"
            )
            // Listeners are told the token is invalid before the row is deleted.
            outer.tokenStorage.deleteByLogin(login)
            outer.pendingTokenRequests.remove(login)
        } else Unit
    }

    class ActiveAccountTokenTracker(
        private val outer: AuthenticationDataServiceImpl,
        private val activeAccount: ActiveAccount,
        private val token: String
    ) {
        suspend operator fun invoke() {
            // The timestamp is recorded before the sync runs, so it is set even when the sync then
            // fails.
            outer.lastTokenSyncTime = System.currentTimeMillis()
            outer.syncAccountData(activeAccount.login, token)
        }
    }
}
