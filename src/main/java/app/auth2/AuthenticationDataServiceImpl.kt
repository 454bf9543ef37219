/*
 * Keeps the session of one signed-in account on the device: the active account row, a token per
 * login, and the profiles, rights and lines fetched from web services, each mirrored in an
 * in-memory map keyed by login. A token comes from the cache or the database while its "token"
 * stamp is fresh, and is otherwise renewed under a lock, through an external renewer or the
 * account manager of its type. Activation clears the active row, gets a token, runs syncData, and
 * only then writes the row and publishes the state to LiveData. syncData starts every stale
 * request at once and hands each result to a handler that writes status history, data and a fresh
 * stamp. Each in-memory map has to be cleared together with its table, as reset, logout and the
 * token-expiry paths do.
 */
package app.auth2

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.room.withTransaction
import app.account.auth.AccountErrorHandler
import app.account.auth.AccountRepository
import app.account.auth.ActivationException
import app.account.auth.AuthenticationException
import app.account.auth.ConfigurationException
import app.account.auth.DeviceErrorHandler
import app.account.auth.DeviceException
import app.account.auth.LoginErrorHandler
import app.account.auth.LoginException
import app.account.auth.LogoutErrorHandler
import app.account.auth.LogoutException
import app.account.auth.NetworkException
import app.account.auth.PasswordErrorHandler
import app.account.auth.PasswordException
import app.account.auth.PasswordResetCallback
import app.account.auth.ProfileException
import app.account.auth.RightsErrorHandler
import app.account.auth.ServerException
import app.account.auth.SessionException
import app.account.auth.SessionStore
import app.account.auth.SubscriptionException
import app.account.auth.TokenException
import app.account.db.AccountDataDao
import app.account.db.AccountLineDao
import app.account.db.ActiveAccountDao
import app.account.db.LastUpdateDao
import app.account.db.ProfileDao
import app.account.db.TokenDao
import app.account.db.UpdateHistoryDao
import app.account3.AccountDataKey
import app.account3.AuthenticationState
import app.account3.AvailableAccount
import app.account3.Gen8Profile
import app.error.ExceptionWrapper
import app.model.ApiResult
import app.model.Outcome
import app.model2.AppError
import app.profile.HeimdallUserProfilesIxreVo
import app.rights.UserRightsIxreVo
import app.storage3.ActiveAccount
import app.storage3.LastUpdate
import app.storage3.StorageKey
import app.storage3.Token
import app.storage3.UpdateHistory
import app.storage3.UpdateStatus
import app.storage3.UserTable
import auth.account.AccountManager2.AccountException
import auth.account.AccountManager2.PasswordResetException
import auth.account.TokenProvider.GetTokenAccountLockedException
import auth.account.TokenProvider.GetTokenBadCountryException
import auth.account.TokenProvider.GetTokenBadCredentialsException
import auth.account.TokenProvider.GetTokenF5Exception
import auth.account.TokenProvider.GetTokenOthersException
import auth.account.TokenProvider.GetTokenTimeoutException
import auth.account.TokenProvider.GetTokenUnknownException
import authent.R
import authent.support.AccountLineFormatter
import authent.support.AuthentErrorMapper
import authent.ws.AuthenticationWsProvider
import authent.ws.UserProfileMapper
import authent.ws.toSession
import com.dalrera.android.services.account.api.data.BaseAccount
import com.dalrera.android.services.account.api.data.BaseToken
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.common.api.data.Identity
import com.dalrera.android.tv.authent.database.AuthenticationDatabase
import com.dalrera.android.tv.authent.model.AccountData
import com.dalrera.android.tv.authent.model.AccountLine
import java.io.IOException
import java.util.Collections
import java.util.Date
import kotlin.jvm.internal.Ref.ObjectRef
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory
import profile.Gen8ProfileIxreVo
import sdk.account.AccountSdk

/**
 * The session service: which account is active, its token (cached in the database, renewed from
 * the account manager of its type), its lines, rights and profiles from the web services, logout
 * and reset. Everything it stores is in [AuthenticationDatabase].
 */
open class AuthenticationDataServiceImpl(
    private val context: Context,
    private val config: AuthenticationConfig,
    private val authentCallback: SessionStore,
) : AccountRepository {
    /**
     * Passed to lazy, so the state LiveData is built once, on the first access of
     * activeAccountLiveData.
     */
    object MutableLiveDataFactory : Function0<MutableLiveData<AuthenticationState>> {
        override fun invoke(): MutableLiveData<AuthenticationState> {
            return MutableLiveData()
        }
    }

    /**
     * Wraps the user-profile request so it can run inside async. The string given at construction
     * is passed unchanged to getUserProfiles, and getDeferredHeimdallUserProfilesAsync fills it
     * with the token.
     */
    class HeimdallUserProfilesAsync(
        private val outer: AuthenticationDataServiceImpl,
        private val login: String
    ) {
        suspend operator fun invoke(): Outcome<HeimdallUserProfilesIxreVo, ApiResult<AppError>> {
            return outer.authenticationWsProvider.getUserProfiles(login)
        }
    }

    /**
     * Wraps the user-rights request in the same way. getDeferredDaltevelUserRightsAsync constructs
     * it with the token as the string argument.
     */
    class DaltevelUserRightsAsync(
        private val outer: AuthenticationDataServiceImpl,
        private val login: String
    ) {
        suspend operator fun invoke(): Outcome<UserRightsIxreVo, ApiResult<AppError>> {
            return outer.authenticationWsProvider.getUsersRights(login)
        }
    }

    /**
     * Lets a PasswordErrorHandler serve where activation needs a LoginErrorHandler. Each callback
     * is forwarded one to one, so the caller hears of activation results on the handler it gave to
     * login.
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

    /**
     * A logout handler whose errors go to the password handler. Its success chains into
     * activateAccount with the same login, key as the account type and adapter as the activation
     * callback, so activation results reach handler through adapter.
     */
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
            // The activation runs inside this callback, so the logout caller waits until the new
            // activation has finished.
            outer.activateAccount(login, key, adapter)
        }
    }

    /**
     * Sends reporting events about a user-profile result and stores nothing. Both event types are
     * plain strings, and the first one embeds the name of the provider's endpoint.
     */
    class SunKpiHeimdallProfilesTracker(
        private val login: String,
        private val accountLines: List<AccountLine>,
        private val outer: AuthenticationDataServiceImpl,
        private val userProfile: HeimdallUserProfilesIxreVo
    ) {
        operator fun invoke() {
            // The summary built from the lines becomes the value of the "brands" event.
            val brandNames = AccountLineFormatter.buildSummary(accountLines)

            outer.authentCallback.getReportObserver().onEvent(
                Event.builder()
                    .setType("data_${outer.authenticationWsProvider.heimdallEndpoint}_user_profiles_v2")
                    .setKey("brands")
                    .setValue(brandNames).build()
            )

            // With enableKpiSiebelIdSwap off, only the brands event is sent.
            when {
                outer.config.enableKpiSiebelIdSwap -> {
                    val bundle = AccountLineFormatter.toBundle(
                        siebelId = userProfile.siebelId,
                        logins = userProfile.logins,
                        originalSiebelId = userProfile.originalSiebelId,
                        suggestedLogins = userProfile.suggestedLogins
                    )
                    // The value is a boolean as text: "true" when the response has an
                    // originalSiebelId and "false" when it is null. The ids and logins travel in
                    // the attached key-value store.
                    outer.authentCallback.getReportObserver().onEvent(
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

    /**
     * Sends one reporting event for each right found in the map. A key that is absent, or that
     * maps to null, sends nothing.
     */
    class SunKpiDaltevelUserRightsTracker(
        private val rights: Map<String, String?>,
        private val outer: AuthenticationDataServiceImpl
    ) {
        operator fun invoke(): Unit? {
            // The geolocation and npvr events are independent, so either one can be sent without
            // the other.
            rights[AccountDataKey.Geolocation.dbValue]?.let { geolocation ->
                outer.authentCallback.getReportObserver().onEvent(
                    Event.builder()
                        .setType("data_${outer.authenticationWsProvider.daltevelEndpoint}_users_rights_v4")
                        .setKey("geolocation")
                        .setValue(geolocation).build()
                )
            }
            rights[AccountDataKey.Npvr.dbValue]?.let { npvr ->
                outer.authentCallback.getReportObserver().onEvent(
                    Event.builder()
                        .setType("data_${outer.authenticationWsProvider.daltevelEndpoint}_users_rights_v4")
                        .setKey("npvr")
                        .setValue(npvr).build()
                )
            }
            // The rmcsport event needs both the offer and the status: for offer "A" and status "B"
            // the value is "A/B". The result is Unit when the event was sent and null when either
            // value is missing, and updateUserRights passes that result on.
            return rights[AccountDataKey.RmcSportOffer.dbValue]?.let { offer ->
                rights[AccountDataKey.RmcSportStatus.dbValue]?.let { status ->
                    outer.authentCallback.getReportObserver().onEvent(
                        Event.builder()
                            .setType("data_${outer.authenticationWsProvider.daltevelEndpoint}_users_rights_v4")
                            .setKey("rmcsport")
                            .setValue("$offer/$status").build()
                    )
                    Unit
                }
            }
        }
    }

    /**
     * Replaces every stored Gen8 profile of login with the received list. ownerRef holds the id
     * chosen as active, which may be null.
     */
    class Gen8ProfilesDataResultHandler(
        private val outer: AuthenticationDataServiceImpl,
        private val login: String,
        private val profiles: List<Gen8ProfileIxreVo>,
        private val ownerRef: ObjectRef<String>
    ) {
        suspend operator fun invoke() {
            // Deleting first makes profiles the service no longer returns disappear from the
            // table. Each received profile is then inserted, marked active only where its id
            // equals ownerRef.element.
            outer.profileDao.deleteByLogin(login)
            // toSession can give null for a profile, and mapNotNull leaves such profiles out.
            val storedProfilesList = profiles
                .mapNotNull { p ->
                    p.toSession(
                        active = ownerRef.element == p.id,
                        login = login
                    )
                }
                .toList()

            // insert the received profiles
            for (p in storedProfilesList) {
                outer.profileDao.insert(p)
            }
            // The cached profile for login is dropped, so the next
            // getActiveGen8ProfileFromCacheOrDao reads the new rows. The stamp written next keeps
            // the feature fresh for gen8ProfilesValidityMs.
            outer.featureCache.remove(login)
            outer.refreshFeatureToken(
                login,
                "gen8_profiles"
            )
        }
    }

    /**
     * Forwards only authentication errors to the AccountErrorHandler, the one callback that
     * DeviceErrorHandler requires here.
     */
    class SyncErrorCollector(
        private val handler: AccountErrorHandler
    ) : DeviceErrorHandler {

        override suspend fun onAuthenticationError(exception: AuthenticationException) {
            handler.onAuthenticationError(exception)
        }

    }

    /**
     * Run by the sync handlers when the service answers TOKEN_EXPIRED for the token that the sync
     * used.
     */
    class TokenExpiredSyncHandler(
        private val token: String,
        private val outer: AuthenticationDataServiceImpl,
        private val login: String
    ) {

        // Only drops the stored token if it is still the expired one
        suspend operator fun invoke() = if (token == outer.tokenStore.findByLogin(login)?.token) {
            // The stamp, the row and the cache entry are removed together, so
            // getTokenFromTokenEntity finds no token and the next request renews it. If another
            // call has meanwhile stored a different token, the comparison fails and that newer
            // token is kept.
            outer.deleteLastUpdateStamp(
                login,
                "token"
            )
            outer.tokenStore.deleteByLogin(login)
            outer.tokenCache.remove(login)
        } else Unit
    }

    /**
     * Runs the background sync that loadActiveAccountToken starts.
     */
    class ActiveAccountTokenTracker(
        private val outer: AuthenticationDataServiceImpl,
        private val activeAccount: ActiveAccount,
        private val token: String
    ) {
        suspend operator fun invoke() {
            // The time is recorded before the sync begins, so the one-minute throttle in
            // loadActiveAccountToken counts from the start of this sync.
            outer.lastTokenSyncTime = System.currentTimeMillis()
            outer.syncData(activeAccount.login, token)
        }
    }

    /**
     * Wraps a cached value, which may itself be null, so a cached null account stays distinct
     * from having no cache at all (activeAccountCache itself null).
     */
    data class CachedModel<T>(val value: T)

    companion object {
        private val logger = LoggerFactory.getLogger(AuthenticationDataServiceImpl::class.java)
    }

    /**
     * A single database from AuthenticationDatabase.get supplies every DAO below, so
     * database.withTransaction covers writes made through any of them.
     */
    private val database: AuthenticationDatabase = AuthenticationDatabase.get(context)
    private val accountRepository: ActiveAccountDao = database.activeAccountDao()
    private val accountDataDao: AccountDataDao = database.accountDataDao()
    internal val accountLineDao: AccountLineDao = database.accountLineDao()
    private val updateHistoryDao: UpdateHistoryDao = database.updateHistoryDao()
    private val tokenStore: TokenDao = database.tokenDao()
    private val profileDao: ProfileDao = database.profileDao()
    private val lastUpdateDao: LastUpdateDao = database.lastUpdateDao()
    /**
     * The web-service provider is built on first use from the same config and callback, not in the
     * constructor.
     */
    private val authenticationWsProviderLazy: Lazy<AuthenticationWsProvider> = lazy { AuthenticationWsProvider(config, authentCallback) }
    internal val authenticationWsProvider: AuthenticationWsProvider get() = authenticationWsProviderLazy.value
    /**
     * lazy over MutableLiveDataFactory creates the state LiveData once, and activeAccountLiveData
     * reads it from here.
     */
    private val accountDataLiveLazy = lazy(MutableLiveDataFactory)
    /**
     * Held by syncData for its whole run, so syncs never overlap, even for different logins.
     */
    internal val accountMutex = Mutex()
    /**
     * Maps a login to its token row. A stored null means the database was read and held no row, so
     * the table is not queried again until the entry is removed or replaced.
     */
    private var tokenCache: MutableMap<String, Token?> = Collections.synchronizedMap(hashMapOf<String, Token?>())
    /**
     * Maps a login to its active Gen8 profile. Only non-null results are put in, so a login with
     * no active profile is read from the database on every call.
     */
    private var featureCache: MutableMap<String, Gen8Profile?> = Collections.synchronizedMap(hashMapOf<String, Gen8Profile?>())

    // Caches keyed by login (last update stamps by login + feature)
    private var lastUpdateStamps: MutableMap<String, Long?> = Collections.synchronizedMap(hashMapOf<String, Long?>())
    /**
     * Serialises token renewal: concurrent callers that miss the cache renew once, and the ones
     * that waited read the cache again under the lock.
     */
    private val tokenMutex = Mutex()

    // true once the active account state has been published at least once
    private var initialized = false
    /**
     * Time of the last background sync started from loadActiveAccountToken. Zero means none has
     * started since creation or the last reset.
     */
    private var lastTokenSyncTime = 0L
    /**
     * null means the account has not been loaded yet, while CachedModel(null) means it was loaded
     * and no account is active. setCachedModel(null) forces the next read from the DAO.
     */
    private var cachedActiveAccount: CachedModel<ActiveAccount?>? = null

    //region AccountRepository

    /**
     * Retrieve current active account
     */
    override suspend fun getUserState(): AuthenticationState? = getCurrentActiveAccount()

    /**
     * Each call also refreshes the published state in the background, as getActiveAccountLiveData
     * does.
     */
    override fun observeUserState(): LiveData<AuthenticationState> = getActiveAccountLiveData()

    override suspend fun getCurrentUser(): Gen8Profile? = loadActiveGen8Profile()

    /**
     * With no callback, token errors are dropped through NoCallback, and only the null result
     * shows the failure.
     */
    override suspend fun getToken(): String? = loadActiveAccountToken(null)

    /**
     * The token of the active account; failures are reported to [callBack] and give null.
     */
    override suspend fun getDeviceId(callBack: AccountErrorHandler?): String? = loadActiveAccountToken(callBack)

    override suspend fun getAccountLines(): List<AccountLine> = loadActiveAccountLines()

    override suspend fun getAccountLinesByTypes(
        login: String,
        accountTypes: List<String>?,
        callback: AccountErrorHandler?
    ): List<AccountLine> = loadAccountLines(login, accountTypes, callback)

    /**
     * Leaves the active account unchanged. The token is requested with the given password for the
     * first default account type.
     */
    override suspend fun getAccountLinesByCredentials(
        login: String,
        password: String,
        callback: AccountErrorHandler?
    ): List<AccountLine> = getAccountLines(login, password, callback ?: NoCallback)

    override suspend fun getAccountData(): AccountData? = loadActiveAccountData()

    /**
     * forceUserRightsRefresh removes the user-rights stamp, so the rights are fetched even while
     * they are still fresh.
     */
    override suspend fun refreshUserRights(callback: RightsErrorHandler?, forceUserRightsRefresh: Boolean) =
        syncActiveAccountData(callback, forceUserRightsRefresh)

    /**
     * Removes the stored credentials of the account and keeps the update history.
     */
    override suspend fun disconnect() = logoutKeepingHistory()

    override suspend fun login(
        login: String,
        password: String,
        accountType: String,
        callback: PasswordErrorHandler?
    ) = addAndActivateAccount(login, password, accountType, callback)

    /**
     * The active account is dropped and the session data cleared; the flags choose whether the
     * stored credentials and the history are kept.
     */
    override suspend fun logout(keepCredentials: Boolean, keepHistory: Boolean) {
        // NonCancellable lets the clean-up finish even if the caller's coroutine is cancelled, so
        // tables and caches are not left half-cleared.
        withContext(Dispatchers.IO + NonCancellable) {
            // The account is read before its row is deleted, because its login and type are needed
            // to remove the stored credentials.
            val account = getActiveAccountFromCacheOrDao()
            accountRepository.deleteAll()
            // The cache is cleared together with the row; otherwise getActiveAccountFromCacheOrDao
            // would still return the old account.
            setCachedModel(null)
            if (!keepCredentials && account != null) {
                // A failure to remove the stored account is only logged, and the session is
                // cleared anyway.
                try {
                    AccountSdk.getInstance().getAccountManagerSet(account.accountType).accountManagerWrapper.deleteAccountByLogin(account.login)
                } catch (e: Exception) {
                    logger.warn("stored account not removed", e)
                }
            }
            reset(keepCredentials, keepHistory)
            // Publishing null also clears the identity held by the callback's identity repository.
            setActiveAccount(null)
        }
    }

    /**
     * Without a callback, results go through the adapter to NoCallback and are dropped.
     */
    override suspend fun activateAccount(
        login: String,
        accountType: String,
        callback: LoginErrorHandler?
    ) = activateAccountCoroutine(login, accountType, callback ?: FlowCollectorAdapter(NoCallback))

    override suspend fun refreshAccount(callback: PasswordResetCallback?) = resetActiveAccountPassword(callback)

    /**
     * The session is closed; the stored credentials and the history stay.
     */
    override suspend fun clearSession() = logout(true, true)

    //endregion
    //region Token

    private suspend fun getTokenFromCacheOrRenewWithExceptions(
        login: String,
        accountType: String,
        tokenValidityMs: Long,
        tokenRenewalMs: Long
    ): String {
        // With useTokenCache off, every call renews the token under tokenMutex, and the stored
        // token is never read.
        if (config.useTokenCache) {
            // This first read happens outside the lock, so a fresh token is returned without
            // waiting for a renewal that is in progress.
            try {
                val cachedToken =
                    getTokenFromTokenEntity(login, tokenValidityMs, tokenRenewalMs)
                if (cachedToken != null) {
                    authentCallback.setLogin(login)
                    return cachedToken
                }
            } catch (e: RenewTokenException) {
                // Here, the token is in the cache but it needs to be renewed from the backend
            }
        }

        // No token stored in the db, or it has expired and needs to be renewed
        val retrievedToken = tokenMutex.withLock {
            // The token is read again inside the lock. A caller that waited while another one
            // renewed finds the new token here and skips a second renewal.
            if (!config.useTokenCache) {
                renewToken(login, accountType)
            } else {
                try {
                    // With a validity of 60 minutes and a renewal of 30 minutes: a token 10
                    // minutes old is returned. One 70 minutes old has been deleted, so the null
                    // leads to renewToken. One 45 minutes old throws RenewTokenException.
                    getTokenFromTokenEntity(
                        login,
                        tokenValidityMs,
                        tokenRenewalMs
                    ) ?: renewToken(login, accountType)
                } catch (e: RenewTokenException) {
                    // The cached token is due for renewal: try fetching a new one and
                    // fall back to the cached one if that fails
                    try {
                        // Only ExceptionWrapper and GetTokenOthersException fall back to the
                        // cached token. Any other renewal error propagates to the caller, even
                        // though a cached token is still at hand.
                        renewToken(login, accountType)
                    } catch (networkError: ExceptionWrapper) {
                        e.tokenToRenew
                    } catch (serverError: GetTokenOthersException) {
                        e.tokenToRenew
                    }
                }
            }
        }

        // The login is set on the callback on both paths, whether the token was cached or renewed.
        authentCallback.setLogin(login)
        return retrievedToken
    }

    private suspend fun getTokenFromTokenEntity(
        login: String,
        tokenValidityMs: Long,
        tokenRenewalMs: Long
    ): String? {
        val tokenEntity = getTokenFromCacheOrDao(login)
        if (tokenEntity == null) {
            return null
        }

        // The age is measured from the "token" stamp that saveNewToken writes, not from the date
        // stored in the token row.
        val lastTokenRetrieveMs =
            getLastUpdateStampFromCacheOrDao(login, "token")
        val backendCallThreshold = System.currentTimeMillis() - tokenValidityMs
        val backgroundThreshold = System.currentTimeMillis() - tokenRenewalMs

        // A missing stamp counts as expired, so a token row without a stamp is deleted and
        // renewed. Example: with a validity of 3_600_000 ms, a stamp 3_700_000 ms old is below the
        // threshold, so the token is expired.
        val isTokenExpired: Boolean =
            (lastTokenRetrieveMs == null) || (lastTokenRetrieveMs < backendCallThreshold)
        val mayTriggerBackgroundRefresh: Boolean = (lastTokenRetrieveMs != null)
                && (lastTokenRetrieveMs < backgroundThreshold)

        // Expired token: drop it so that a new one gets fetched
        if (isTokenExpired) {
            deleteLastUpdateStamp(login, "token")
            tokenStore.deleteByLogin(login)
            tokenCache.remove(login)
            return null
        }

        // Example: with a renewal of 1_800_000 ms, a stamp 2_000_000 ms old that is still within
        // validity throws. The exception carries the token, so the caller can fall back to it if
        // the renewal fails.
        if (mayTriggerBackgroundRefresh) {
            throw RenewTokenException(tokenEntity.token)
        }

        return tokenEntity.token
    }

    /**
     * Returns the token, or reports the failure to [callback] and returns null.
     */
    protected suspend fun getTokenFromCacheOrRenew (login: String, accountType: String, callback: AccountErrorHandler): String? = try {
        getTokenFromCacheOrRenewWithExceptions(
            login,
            accountType,
            config.tokenValidityMs,
            config.tokenRenewalMs
        )

    } catch (e: AccountSdk.AccountNotFoundException) {
        // Each SDK exception maps to one callback; for example, bad credentials go to onLoginError
        // and a locked account to onConfigurationError. All of these give null, and exception
        // types not listed here are not caught and reach the caller.
        callback.onAuthenticationError(AuthenticationException(e))
        null
    } catch (e: GetTokenBadCredentialsException) {
        callback.onLoginError(LoginException(e))
        null
    } catch (e: GetTokenBadCountryException) {
        callback.onActivationError(ActivationException(e))
        null
    } catch (e: GetTokenAccountLockedException) {
        callback.onConfigurationError(ConfigurationException(e))
        null
    } catch (e: GetTokenOthersException) {
        callback.onAuthenticationError(AuthenticationException(e))
        null
    } catch (e: GetTokenUnknownException) {
        callback.onNetworkError(NetworkException(e))
        null
    } catch (e: GetTokenTimeoutException) {
        callback.onServerError(ServerException(e))
        null
    } catch (e: GetTokenF5Exception) {
        callback.onTokenError(TokenException(e))
        null
    } catch (e: AccountException) {
        callback.onProfileError(ProfileException(e))
        null
    } catch (e: PasswordResetException) {
        callback.onSessionError(SessionException(e))
        null
    } catch (e: ExceptionWrapper) {
        callback.onAuthenticationError(AuthenticationException(e))
        null
    }

    /**
     * Called when the token of the active account has been rejected. With no active account,
     * nothing is deleted.
     */
    override suspend fun onActiveAccountTokenExpired() {
        withContext(NonCancellable) {
            val account = getActiveAccountFromCacheOrDao() ?: return@withContext null
            // The same three removals as the expiry path in getTokenFromTokenEntity, so the next
            // token request renews.
            deleteLastUpdateStamp(account.login, "token")
            tokenStore.deleteByLogin(account.login)
            tokenCache.remove(account.login)
            account
        }
    }

    private suspend fun storeCredentials(login: String, token: String) {
        // The transaction makes the token row and the "token" stamp written by saveNewToken land
        // together.
        database.withTransaction {
            saveNewToken(login, token)
        }
    }

    private suspend fun renewToken(login: String, accountType: String): String {
        var token: String? = null

        // An external renewer from config is tried first. If it gives null, the account manager of
        // accountType is asked instead.
        config.getExternalTokenRenewer()?.let {
            token = it.renew(login, accountType)
        }

        if (token == null) {
            // fall back to the account manager of this account type
            val accountManager = AccountSdk.getInstance().getAccountManagerSet(accountType)
            // getAccount may throw AccountException or AccountNotFoundException, which reach the
            // catch blocks of the callers.
            val account: BaseAccount = accountManager.accountManagerWrapper.getAccount(login)
            withContext(Dispatchers.IO) {
                token = accountManager.tokenManager.getToken(account).token
            }
        }

        // A null token is not stored: it fails the renewal.
        token?.let {
            saveNewToken(login, it)
        }

        return token!!
    }

    /**
     * Writes the token row, updates tokenCache and stamps the "token" feature with the current
     * time. The stamp restarts the validity and renewal windows checked in
     * getTokenFromTokenEntity; date only sets the row's own date.
     */
    private suspend fun saveNewToken(login: String, renewedToken: String, date: Date = Date()) {
        val tokenModel = Token(login, renewedToken, date)
        tokenStore.insert(tokenModel)

        tokenCache[login] = tokenModel

        refreshFeatureToken(login, "token")
    }

    private suspend fun getTokenFromCacheOrDao(login: String): Token? {
        // The check uses containsKey rather than a null test, so a cached null is returned without
        // a database read.
        if (tokenCache.containsKey(login)) {
            return tokenCache[login]
        } else {
            val token = tokenStore.findByLogin(login)
            tokenCache[login] = token
            return token
        }
    }

    //endregion

    //region Account data sync

    /**
     * Fetches the profiles and user rights of the account and handles each result, under the account lock.
     * @param login
     * @param token
     */
    protected suspend fun syncData(login: String, token: String) {
        // All three requests are started before any result is awaited, so they run concurrently.
        // Results are then handled in a fixed order: Gen8 profiles, Daltevel rights, Heimdall
        // profiles. The lock is held for the whole sync, so overlapping calls run one after
        // another. Mutex is not reentrant, so this must not be called again while the lock is
        // held.
        accountMutex.withLock {
            val gen8ProfileResponseDeferred =
                getDeferredGen8ProfilesAsync(login, token)
            val daltevelUserRightsDataDeferred =
                getDeferredDaltevelUserRightsAsync(login, token)
            val heimdallUserProfileDataDeffered =
                getDeferredHeimdallUserProfilesAsync(login, token)
            // A null Deferred means the feature is disabled or still fresh, and its handler is
            // skipped.
            gen8ProfileResponseDeferred?.let {
                handleGen8ProfilesDataResult(it.await(), login, token)
            }
            daltevelUserRightsDataDeferred?.let {
                handleDaltevelUserRightsDataResult(it.await(), login, token)
            }
            heimdallUserProfileDataDeffered?.let {
                handleHeimdallUserProfilesDataResult(it.await(), login, token)
            }
        }
    }

    protected suspend fun fetchAccountLines(
        login: String,
        token: String
    ): Outcome<List<AccountLine>, ApiResult<AppError>> {
        // The whole request and the writes it triggers run on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            requestAccountLines(login, token)
        }
    }

    /**
     * Asks the user-profile service for the lines of [login] with [token] and stores them, as a
     * sync of the user profiles does.
     */
    private suspend fun requestAccountLines(
        login: String,
        token: String
    ): Outcome<List<AccountLine>, ApiResult<AppError>> =
        when (val result = authenticationWsProvider.getUserProfiles(token)) {
            is Outcome.Success -> {
                // The service is called with the token. A success is saved exactly as a
                // user-profile sync is, so it also refreshes the stored lines and the
                // "user_profiles" stamp.
                handleHeimdallUserProfilesDataResult(result, login, token)
                // The returned lines are rebuilt from the response rather than read back from the
                // database.
                Outcome.Success(UserProfileMapper.buildAccounts(login, result.value).toAccountLines())
            }
            is Outcome.Failure -> Outcome.Failure(result.error)
        }

    open suspend fun getAvailableAccounts(
        supportedAccountTypes: List<String>?,
        errorHandler: DeviceErrorHandler
    ): List<AvailableAccount> {
        val accounts: MutableList<AvailableAccount> = ArrayList<AvailableAccount>()
        withContext(Dispatchers.IO) {
            val list = supportedAccountTypes
                ?: config.defaultSupportedAccountType
            // Account types are read in order. An AccountNotFoundException for one type is
            // reported and the loop goes on, so the result can hold accounts from only some of the
            // types; other exceptions end the whole call.
            for (tenant in list) {
                try {
                    val matchingAccounts =
                        AccountSdk.getInstance().getAccountManagerSet(tenant).accountManagerWrapper
                            .getAccounts()
                    for (account in matchingAccounts) {
                        accounts.add(AvailableAccount(account.login, tenant))
                    }
                } catch (e: AccountSdk.AccountNotFoundException) {
                    errorHandler.onAuthenticationError(AuthenticationException(e))
                }
            }
        }
        return accounts
    }

    private suspend fun getDeferredGen8ProfilesAsync(
        login: String,
        casToken: String
    ): Deferred<Outcome<List<Gen8ProfileIxreVo>, ApiResult<AppError>>>? {
        // The request has two gates: the config flag and the age of the "gen8_profiles" stamp.
        if (!config.doGetGen8Profile) {
            return null
        }
        val validityMs = config.gen8ProfilesValidityMs
        return if (isUpdateRequired(login, "gen8_profiles", validityMs)) {
            // Each request runs in a new CoroutineScope on IO rather than as a child of the
            // caller, so cancelling the caller does not cancel the request.
            CoroutineScope(Dispatchers.IO).async { DeferredGen8ProfilesAction(this@AuthenticationDataServiceImpl, casToken)() }
        } else {
            null
        }
    }

    internal suspend fun getDeferredHeimdallUserProfilesAsync(
        login: String,
        casToken: String
    ): Deferred<Outcome<HeimdallUserProfilesIxreVo, ApiResult<AppError>>>? {
        val validityMs = config.userProfilesValidityMs
        // Unlike the other two requests, user profiles have no config switch and are fetched
        // whenever their stamp is stale.
        return if (isUpdateRequired(login, "user_profiles", validityMs)) {
            CoroutineScope(Dispatchers.IO).async { HeimdallUserProfilesAsync(this@AuthenticationDataServiceImpl, casToken)() }
        } else {
            null
        }
    }

    private suspend fun getDeferredDaltevelUserRightsAsync(
        login: String,
        casToken: String
    ): Deferred<Outcome<UserRightsIxreVo, ApiResult<AppError>>>? {
        if (!config.doGetUserRights) {
            return null
        }
        val validityMs = config.userRightsValidityMs
        return if (isUpdateRequired(login, "user_rights", validityMs)) {
            CoroutineScope(Dispatchers.IO).async { DaltevelUserRightsAsync(this@AuthenticationDataServiceImpl, casToken)() }
        } else {
            null
        }
    }

    private suspend fun getLastUpdateStampFromCacheOrDao(
        login: String,
        feature: String
    ): Long? {
        // The key is the login followed by the feature; for example, "alice" and "token" give
        // "alicetoken". deleteLastUpdateStamp and refreshFeatureToken build the same key.
        val key = login + feature
        return if (lastUpdateStamps.containsKey(key)) {
            lastUpdateStamps[key]
        } else {
            val lastUpdate: LastUpdate? = lastUpdateDao.findByLoginAndFeature(login, feature)
            val stamp = lastUpdate?.lastUpdate
            // A missing row caches null, so later calls skip the database until the stamp is
            // written or removed.
            lastUpdateStamps[key] = stamp
            stamp
        }
    }

    /**
     * Example: stamp 1_000, now 5_000 and validity 3_000 give 4_000 > 3_000, so an update is
     * required; an age of exactly 3_000 would not require one. A missing stamp always requires
     * one.
     */
    private suspend fun isUpdateRequired(login: String, feature: String, timeValidity: Long): Boolean =
            getLastUpdateStampFromCacheOrDao(login, feature)?.let { System.currentTimeMillis() - it > timeValidity } ?: true

    private suspend fun refreshFeatureToken(login: String, feature: String) {
        // The database row and the map entry get the same time, which keeps the two in step.
        val refreshToken = LastUpdate(login, feature, System.currentTimeMillis())
        lastUpdateDao.insert(refreshToken)
        lastUpdateStamps[login + feature] = refreshToken.lastUpdate
    }

    private suspend fun syncActiveAccountData(callback: RightsErrorHandler?, forceUserRights: Boolean) {
        withContext(Dispatchers.IO) {
            val account = getActiveAccountFromCacheOrDao()
            // With no active account, nothing is fetched and no callback is called.
            if (account == null) {
                return@withContext
            }
            if (forceUserRights) {
                deleteLastUpdateStamp(account.login, "user_rights")
            }
            // A token failure is reported through the callback, and the sync is skipped with no
            // onSuccess.
            val token = getTokenFromCacheOrRenew(account.login, account.accountType, callback ?: NoCallback) ?: return@withContext
            syncData(account.login, token)
            // onSuccess follows once syncData returns, whether or not the single fetches
            // succeeded, because syncData does not return their outcomes.
            callback?.onSuccess()
        }
    }

    internal suspend fun saveFeatureStatus(login: String, feature: StorageKey, featureVersion: String?, status: UpdateStatus) {
        // Each call appends a history row, and these rows survive a logout when keepHistory is
        // true.
        val updateStates = UpdateHistory(
                login = login,
                feature = feature.dbValue,
                version = featureVersion,
                status = status.dbValue,
                updateMs = System.currentTimeMillis())
        updateHistoryDao.insert(updateStates)
    }

    private suspend fun updateAccountProfiles(login: String, accountLines: List<AccountLine>, userProfilesIxreVo: HeimdallUserProfilesIxreVo) {
        // Only reports events for the lines; the data itself has already been stored by the
        // caller.
        withContext(Dispatchers.IO) { SunKpiHeimdallProfilesTracker(login, accountLines, this@AuthenticationDataServiceImpl, userProfilesIxreVo)() }
    }

    private suspend fun updateUserRights(userRights: Map<String, String?>) =
        withContext(Dispatchers.IO) { SunKpiDaltevelUserRightsTracker(userRights, this@AuthenticationDataServiceImpl)() }

    private suspend fun deleteLastUpdateStamp(login: String, feature: String) {
        lastUpdateDao
            .deleteByLoginAndFeature(login, feature)
        // The stamp is removed from both places, so isUpdateRequired finds none and treats the
        // feature as stale.
        lastUpdateStamps.remove("$login$feature")
    }

    private suspend fun logoutKeepingHistory() {
        logout(false, true)
    }

    // Requests a token for the given credentials, then loads the account lines with it.
    // Failures are reported to the callback; the list stays empty in that case.
    private suspend fun getAccountLines(
        login: String,
        password: String,
        callback: AccountErrorHandler,
    ): List<AccountLine> {
        // Stays empty on every reported failure, and that empty list is returned.
        var accountLines: List<AccountLine> = emptyList()
        withContext(Dispatchers.IO) {
            try {
                // Only the first configured account type is used; an empty list throws
                // NoSuchElementException, which none of the catches below handle.
                val token: BaseToken = AccountSdk.getInstance()
                    .getAccountManagerSet(config.defaultSupportedAccountType.first())
                    .tokenManager
                    .requestToken(login, password)
                // A failed line fetch is reported through onSubscriptionError, and the list stays
                // empty.
                when (val result = fetchAccountLines(login, token.token)) {
                    is Outcome.Success -> accountLines = result.value
                    is Outcome.Failure -> callback.onSubscriptionError(SubscriptionException(result.error.exception))
                }
            } catch (e: AccountSdk.AccountNotFoundException) {
                callback.onAuthenticationError(AuthenticationException(e))
            } catch (e: GetTokenBadCredentialsException) {
                callback.onLoginError(LoginException(e))
            } catch (e: GetTokenBadCountryException) {
                callback.onActivationError(ActivationException(e))
            } catch (e: GetTokenAccountLockedException) {
                callback.onConfigurationError(ConfigurationException(e))
            } catch (e: GetTokenOthersException) {
                callback.onAuthenticationError(AuthenticationException(e))
            } catch (e: GetTokenUnknownException) {
                callback.onNetworkError(NetworkException(e))
            } catch (e: GetTokenTimeoutException) {
                callback.onServerError(ServerException(e))
            } catch (e: GetTokenF5Exception) {
                callback.onTokenError(TokenException(e))
            } catch (e: ExceptionWrapper) {
                callback.onAuthenticationError(AuthenticationException(e))
            }
        }
        return accountLines
    }

    //endregion

    //region Gen8 profiles handler
    private suspend fun handleGen8ProfilesDataResult(
        gen8ProfilesDataResult: Outcome<List<Gen8ProfileIxreVo>, ApiResult<AppError>>,
        login: String,
        token: String
    ): Outcome<Unit, PasswordException> {
        return when (gen8ProfilesDataResult) {
            is Outcome.Success -> {
                val profiles = gen8ProfilesDataResult.value
                // The status is recorded first, so it is already set when the profile writes below
                // run.
                saveFeatureStatus(login, StorageKey.Gen8Profiles, "v2", UpdateStatus.Success)

                // keep the active profile if it is still listed, else fall back to the first one
                var profileId: String? = getActiveGen8ProfileFromCacheOrDao(login)?.id
                // Example: with "p2" active and ids p1 and p3 received, p2 is gone, so p1 becomes
                // active. An empty list gives null, and no stored profile is then active.
                if (profileId == null || profiles.none { it.id == profileId }) {
                    profileId = profiles.firstOrNull()?.id
                }

                // The stored profiles become exactly the received set, with the active one marked.
                Gen8ProfilesDataResultHandler(this, login, profiles, ObjectRef<String>().apply { element = profileId })()

                Outcome.Success(Unit)
            }
            is Outcome.Failure -> {
                // A failure leaves the stored profiles and the "gen8_profiles" stamp untouched, so
                // the next sync tries again.
                saveFeatureStatus(login, StorageKey.Gen8Profiles, "v2", UpdateStatus.Failure)

                // The stored token is dropped only when the error carries TOKEN_EXPIRED, and the same
                // PasswordException is returned either way.
                return when {
                    AuthentErrorMapper.matchesInternalCode(
                        gen8ProfilesDataResult.error,
                        "TOKEN_EXPIRED"
                    ) -> {
                        TokenExpiredSyncHandler(token, this, login)()
                        Outcome.Failure(PasswordException(gen8ProfilesDataResult.error.exception))
                    }
                    else -> Outcome.Failure(PasswordException(gen8ProfilesDataResult.error.exception))
                }
            }
        }
    }
    //endregion

    //region HeimdallUserProfiles handler
    internal suspend fun handleHeimdallUserProfilesDataResult(
        heimdallUserProfilesDataResult: Outcome<HeimdallUserProfilesIxreVo, ApiResult<AppError>>,
        login: String,
        token: String
    ): Outcome<Unit, SubscriptionException> {
        return when (heimdallUserProfilesDataResult) {
            is Outcome.Success -> {
                val accountLines = UserProfileMapper.buildAccounts(login, heimdallUserProfilesDataResult.value)

                // The status, the profile map, the lines and the stamp are written in one
                // transaction, so readers never see new lines with an old stamp or the reverse.
                database.withTransaction {
                    saveFeatureStatus(
                        login,
                        StorageKey.UserProfile,
                        "v2",
                        UpdateStatus.Success
                    )

                    accountDataDao.saveAccountData(
                        login,
                        UserTable.UserProfile,
                        UserProfileMapper.toProfileMap(heimdallUserProfilesDataResult.value)
                    )

                    accountLineDao.saveAccountLines(login, accountLines)

                    refreshFeatureToken(login, "user_profiles")
                }

                val accountLinesUi = accountLines.toAccountLines()
                // The reporting runs only after the transaction has committed.
                updateAccountProfiles(login, accountLinesUi, heimdallUserProfilesDataResult.value)

                Outcome.Success(Unit)
            }
            is Outcome.Failure -> {
                // The stored data and its stamp stay as they were, so the next sync fetches the
                // profiles again.
                saveFeatureStatus(login, StorageKey.UserProfile, "v2", UpdateStatus.Failure)

                // The stored token is dropped only when the error carries TOKEN_EXPIRED, and the same
                // SubscriptionException is returned either way.
                return when {
                    AuthentErrorMapper.matchesInternalCode(
                        heimdallUserProfilesDataResult.error,
                        "TOKEN_EXPIRED"
                    ) -> {
                        TokenExpiredSyncHandler(token, this, login)()
                        Outcome.Failure(SubscriptionException(heimdallUserProfilesDataResult.error.exception))
                    }
                    else -> Outcome.Failure(SubscriptionException(heimdallUserProfilesDataResult.error.exception))
                }
            }
        }
    }
    //endregion

    //region DaltevelUserRights handler
    private suspend fun handleDaltevelUserRightsDataResult(
        daltevelUserRightsDataResult: Outcome<UserRightsIxreVo, ApiResult<AppError>>,
        login: String,
        token: String
    ): Outcome<Unit, DeviceException> {
        return when (daltevelUserRightsDataResult) {
            is Outcome.Success -> {
                val userRights: Map<String, String?> = UserProfileMapper.toRightsMap(daltevelUserRightsDataResult.value)

                // The rights map, the status and the stamp are written in one transaction.
                database.withTransaction {
                    saveFeatureStatus(
                        login,
                        StorageKey.UserRights,
                        "v4",
                        UpdateStatus.Success
                    )

                    accountDataDao.saveAccountData(login, UserTable.UserRights, userRights)

                    refreshFeatureToken(login, "user_rights")
                }

                // The events are sent after the commit and run on the IO dispatcher.
                updateUserRights(userRights)

                Outcome.Success(Unit)
            }
            is Outcome.Failure -> {
                // The stored rights and their stamp stay as they were, so the next sync fetches
                // the rights again.
                saveFeatureStatus(login, StorageKey.UserRights, "v4", UpdateStatus.Failure)

                // The stored token is dropped only when the error carries TOKEN_EXPIRED, and the same
                // DeviceException is returned either way.
                return when {
                    AuthentErrorMapper.matchesInternalCode(
                        daltevelUserRightsDataResult.error,
                        "TOKEN_EXPIRED"
                    ) -> {
                        TokenExpiredSyncHandler(token, this, login)()
                        Outcome.Failure(DeviceException(daltevelUserRightsDataResult.error.exception))
                    }
                    else -> Outcome.Failure(DeviceException(daltevelUserRightsDataResult.error.exception))
                }
            }
        }
    }
    //endregion

    private suspend fun activateAccountCoroutine(login: String, accountType: String, callback: LoginErrorHandler) =
            withContext(Dispatchers.IO) {
                // The active row is deleted first, so no account is active during activation, and
                // none stays active if anything below fails.
                accountRepository.deleteAll()
                setCachedModel(null)
                // Errors from the account lookup and from the error handlers below end up here
                try {
                    // Exceptions thrown here, before the inner try, are caught by the outer
                    // catches.
                    val accountManagerSet = AccountSdk.getInstance().getAccountManagerSet(accountType)
                    val baseAccount: BaseAccount = accountManagerSet.accountManagerWrapper.getAccount(login)
                    try {
                        val token = getTokenFromCacheOrRenewWithExceptions(
                                login,
                                accountType,
                                config.tokenValidityMs,
                                config.tokenRenewalMs
                        )
                        if (token == null) {
                            return@withContext
                        }

                        // syncData runs before the row is inserted, so profiles and rights are
                        // already stored when observers see the new state.
                        syncData(login, token)

                        val authenticationState = AuthenticationState(login, accountType)
                        val record = authenticationState.toActiveAccount()
                        val recordList = arrayOf(record)
                        accountRepository.insert(*recordList)

                        // force cache reset
                        setCachedModel(null)

                        // Publishes the state and sets the identity from the login and its line
                        // count.
                        setActiveAccount(authenticationState)

                        callback.onSuccess()
                    } catch (e: AccountSdk.AccountNotFoundException) {
                        callback.onAuthenticationError(AuthenticationException(e))
                    } catch (e: GetTokenBadCredentialsException) {
                        // Bad credentials and a timeout remove the stored account, and an unknown
                        // error deletes it by login. Every other error keeps it.
                        accountManagerSet.accountManagerWrapper.removeAccount(baseAccount)
                        callback.onLoginError(LoginException(e))
                    } catch (e: GetTokenF5Exception) {
                        callback.onTokenError(TokenException(e))
                    } catch (e: GetTokenBadCountryException) {
                        callback.onActivationError(ActivationException(e))
                    } catch (e: GetTokenOthersException) {
                        callback.onAuthenticationError(AuthenticationException(e))
                    } catch (e: GetTokenUnknownException) {
                        accountManagerSet.accountManagerWrapper.deleteAccountByLogin(login)
                        callback.onNetworkError(NetworkException(e))
                    } catch (e: GetTokenTimeoutException) {
                        accountManagerSet.accountManagerWrapper.removeAccount(baseAccount)
                        callback.onServerError(ServerException(e))
                    } catch (e: GetTokenAccountLockedException) {
                        callback.onConfigurationError(ConfigurationException(e))
                    } catch (e: AccountException) {
                        callback.onProfileError(ProfileException(e))
                    } catch (e: PasswordResetException) {
                        callback.onSessionError(SessionException(e))
                    } catch (e: ExceptionWrapper) {
                        callback.onAuthenticationError(AuthenticationException(e))
                    }
                } catch (e: AccountSdk.AccountNotFoundException) {
                    // Also catches these exceptions when they are thrown by removeAccount or
                    // deleteAccountByLogin in the inner handlers.
                    callback.onAuthenticationError(AuthenticationException(e))
                } catch (e: AccountException) {
                    callback.onProfileError(ProfileException(e))
                }
            }


    /**
     * Publishes the state on first call or when it changed, then updates the profile identity.
     */
    protected fun setActiveAccount (state: AuthenticationState?) {
        // Example: a first call with null posts null. A later call with an equal state posts
        // nothing, though the identity below is still set again.
        if (!initialized || activeAccountLiveData.value != state) {
            activeAccountLiveData.postValue(state)
            initialized = true
        }
        state?.let {
            // The line count from the callback becomes the identity type, with the login as the
            // user id.
            authentCallback.getLineCount (state.login, state.accountType).run {
                authentCallback.getIdentityRepository().setIdentity(
                    Identity.builder()
                        .setType (this)
                        .setUserId (state.login)
                        .build()
                )
            }
        } ?: run {
            authentCallback.getIdentityRepository().setIdentity(null)
        }
    }

    /**
     * Passing null invalidates the cache, while CachedModel(null) records that no account is
     * active.
     */
    protected fun setCachedModel (model: CachedModel<ActiveAccount?>?) {
        cachedActiveAccount = model
    }

    /**
     * Returns the cached active account, reading it from the DAO on the first call.
     */
    protected suspend fun getActiveAccountFromCacheOrDao(): ActiveAccount? {
        cachedActiveAccount?.let { return it.value }
        // The DAO result is wrapped even when it is null, so an empty table is read only once
        // until the cache is reset.
        return CachedModel(accountRepository.findAll()).also { cachedActiveAccount = it }.value
    }

    fun getActiveAccountLiveData(): LiveData<AuthenticationState> {
        // The refresh runs in its own IO scope and posts later, so the returned LiveData can still
        // hold the previous value at first.
        CoroutineScope(Dispatchers.IO).launch {
            setActiveAccount(getCurrentActiveAccount())
        }
        return activeAccountLiveData
    }

    private val activeAccountLiveData: MutableLiveData<AuthenticationState>
        get() = accountDataLiveLazy.value

    // Runs the DAO read on the IO dispatcher so a main-thread caller is not blocked; returns null
    // when no account is active.
    protected suspend fun getCurrentActiveAccount(): AuthenticationState? = withContext(Dispatchers.IO) {
        // Maps the cached or stored row to an AuthenticationState, which gives null when no
        // account is active.
        getActiveAccountFromCacheOrDao().toAuthenticationState()
    }

    //region Loaders

    private suspend fun loadAccountLines(
        login: String,
        accountTypes: List<String>?,
        callback: AccountErrorHandler?
    ): List<AccountLine> = withContext(Dispatchers.IO) {
        var accountLines: List<AccountLine> = emptyList()
        val accountEntry = getAvailableAccounts(accountTypes, object : DeviceErrorHandler {
            override suspend fun onAuthenticationError(exception: AuthenticationException) {
                callback?.onAuthenticationError(exception)
            }
        }).firstOrNull { it.login == login } ?: return@withContext accountLines
        val token = getTokenFromCacheOrRenew(accountEntry.login, accountEntry.accountType, callback ?: NoCallback)
            ?: return@withContext accountLines
        // The fetched lines are also stored through handleHeimdallUserProfilesDataResult.
        when (val result = requestAccountLines(login, token)) {
            is Outcome.Success -> accountLines = result.value
            is Outcome.Failure -> callback?.onSubscriptionError(SubscriptionException(result.error.exception))
        }
        accountLines
    }

    private suspend fun loadActiveAccountData(): AccountData? = withContext(Dispatchers.IO) {
        val activeAccount = getActiveAccountFromCacheOrDao() ?: return@withContext null
        accountDataDao.findByLogin(activeAccount.login).toAccountData()
    }

    private suspend fun loadActiveAccountLines(): List<AccountLine> = withContext(Dispatchers.IO) {
        val activeAccount = getActiveAccountFromCacheOrDao() ?: return@withContext emptyList()
        accountLineDao.findByLogin(activeAccount.login).toAccountLines()
    }

    private suspend fun loadActiveAccountLogin(): String? = withContext(Dispatchers.IO) {
        getActiveAccountFromCacheOrDao()?.login
    }

    private suspend fun loadActiveAccountToken(callback: AccountErrorHandler?): String? = withContext(Dispatchers.IO) {
        val activeAccount = getActiveAccountFromCacheOrDao() ?: return@withContext null
        val token = getTokenFromCacheOrRenew(activeAccount.login, activeAccount.accountType, callback ?: NoCallback)
        if (token != null) {
            // Проверка токена не чаще одного раза в минуту
            if (lastTokenSyncTime <= 0L || System.currentTimeMillis() - lastTokenSyncTime > 60000L) {
                CoroutineScope(Dispatchers.IO).launch {
                    ActiveAccountTokenTracker(this@AuthenticationDataServiceImpl, activeAccount, token)()
                }
            }
        } else {
            // Only logs; the caller still receives null.
            logger.error(context.getString(R.string.token_unavailable))
        }
        token
    }

    private suspend fun loadActiveGen8Profile(): Gen8Profile? = withContext(Dispatchers.IO) {
        val activeAccount = getActiveAccountFromCacheOrDao() ?: return@withContext null
        getActiveGen8ProfileFromCacheOrDao(activeAccount.login)
    }

    private suspend fun getActiveGen8ProfileFromCacheOrDao(login: String): Gen8Profile? {
        if (featureCache.containsKey(login)) {  // Попытка из кэша
            return featureCache[login]
        }

        val rights = profileDao.findByLogin(login).toGen8Profile()

        // A null result is not cached, so the next call reads the database again.
        if (rights != null) featureCache[login] = rights  // Кэшируем для следующих вызовов

        return rights
    }


    //endregion

    //region Reset and credentials

    suspend fun reset(keepCredentials: Boolean, keepHistory: Boolean) {
        withContext(Dispatchers.IO + NonCancellable) {
            lastTokenSyncTime = 0L
            // Stamps and tokens are always cleared, so the next token request renews and every
            // feature is fetched again.
            lastUpdateDao.deleteAll()
            tokenStore.deleteAll()
            if (!keepHistory) {
                updateHistoryDao.deleteAll()
            }
            // When credentials are not kept, the stored account data, lines and profiles are
            // removed as well.
            if (!keepCredentials) {
                accountDataDao.deleteAll()
                accountLineDao.deleteAll()
                profileDao.deleteAll()
                featureCache.clear()
            }
            // The in-memory caches are cleared after the tables, so no cached entry outlives its
            // row.
            setCachedModel(null)
            tokenCache.clear()
            lastUpdateStamps.clear()
        }
    }

    /**
     * Only AccountException and PasswordResetException reach the callback as errors; on success
     * onSuccess is called.
     */
    suspend fun resetActiveAccountPassword(callback: PasswordResetCallback?) {
        withContext(Dispatchers.IO) {
            val activeAccount = getActiveAccountFromCacheOrDao()
            if (activeAccount != null) {
                try {
                    val accountManager = AccountSdk.getInstance().getAccountManagerSet(activeAccount.accountType)
                    val account: BaseAccount = accountManager.accountManagerWrapper.getAccount(activeAccount.login)
                    accountManager.accountManagerWrapper.resetPassword(account)
                    callback?.onSuccess()
                } catch (e: AccountException) {
                    callback?.onProfileError(ProfileException(e))
                } catch (e: PasswordResetException) {
                    callback?.onPasswordError(AuthenticationException(e))
                }
            } else {
                // With no active account, the callback gets onPasswordError with a null cause.
                callback?.onPasswordError(AuthenticationException(null))
            }
        }
    }

    open suspend fun addAccount(login: String, password: String, accountType: String, callback: PasswordErrorHandler): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                val store = AccountSdk.getInstance().getAccountManagerSet(accountType).accountManagerWrapper
                // An AccountException from getAccount or changePassword falls back to adding the
                // account, so the outer handlers only see the errors thrown by addAccount.
                try {
                    val credentialStore = store
                    // The old token of login is removed before the password changes, so the next
                    // request renews with the new password instead of reusing the old token.
                    tokenStore.deleteByLogin(login)
                    tokenCache.remove(login)
                    credentialStore.changePassword(credentialStore.getAccount(login), password)
                    true
                } catch (e: AccountException) {
                    // No usable entry for this login: create it instead
                    store.addAccount(login, password)
                    // Both paths give true; false comes only from the outer catches.
                    true
                }
            } catch (e: AccountSdk.AccountNotFoundException) {
                callback.onAuthenticationError(AuthenticationException(e))
                false
            } catch (e: AccountException) {
                callback.onProfileError(ProfileException(e))
                false
            } catch (e: Exception) {
                // Any other exception, including those thrown by addAccount, becomes onLoginError.
                callback.onLoginError(LoginException(e))
                false
            }
        }
    }

    open suspend fun addAndActivateAccount(login: String, password: String, accountType: String, callback: PasswordErrorHandler?) {
        withContext(Dispatchers.IO) {
            val activationCallback = FlowCollectorAdapter(callback ?: NoCallback)
            // A failure to store the credentials is reported to the caller's callback, and the
            // account is then not activated.
            if (addAccount(login, password, accountType, callback ?: NoCallback)) {
                // This is the overridden activateAccount, which forwards to
                // activateAccountCoroutine with the adapter as its callback.
                activateAccount(login, accountType, activationCallback)
            }
        }
    }

    //endregion

    /**
     * Stands for a callback the caller did not give: every outcome is dropped.
     */
    private object NoCallback : PasswordErrorHandler, RightsErrorHandler {
        override suspend fun onAuthenticationError(exception: AuthenticationException) {}
        override suspend fun onProfileError(exception: ProfileException) {}
        override suspend fun onLoginError(exception: LoginException) {}
        override suspend fun onNetworkError(exception: NetworkException) {}
        override suspend fun onSessionError(exception: SessionException) {}
        override suspend fun onConfigurationError(exception: ConfigurationException) {}
        override suspend fun onTokenError(exception: TokenException) {}
        override suspend fun onActivationError(exception: ActivationException) {}
        override suspend fun onServerError(exception: ServerException) {}
        override suspend fun onLogoutError(exception: LogoutException) {}
        override suspend fun onSubscriptionError(exception: SubscriptionException) {}
        override suspend fun onSuccess() {}
    }
}
