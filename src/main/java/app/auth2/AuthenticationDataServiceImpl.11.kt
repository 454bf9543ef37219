package app.auth2

import android.content.Context
import androidx.lifecycle.LiveData
import com.dalrera.android.tv.authent.model.AccountData
import com.dalrera.android.tv.authent.model.AccountLine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import app.account.db.ActiveAccountDao
import app.account.db.AccountDataDao
import app.account.db.AccountLineDao
import app.account.db.LastUpdateDao
import app.account.db.ProfileDao
import app.account.db.TokenDao
import app.account.db.UpdateHistoryDao
import app.model.Outcome as DataResult
import app.storage3.ActiveAccount
import app.account.auth.AccountErrorHandler
import app.account.auth.AccountLinesError
import app.auth2.AuthenticationDataService
import app.account.auth.AvailableAccountsErrorHandler
import app.account.auth.DeviceErrorHandler
import app.account.auth.LoginErrorHandler
import app.account.auth.PasswordErrorHandler
import app.account.auth.SessionStore
import app.account.auth.UserRightsErrorHandler
import app.account3.AccountStatus
import app.account3.AuthenticationState
import app.account3.AvailableAccount

internal open class AuthenticationDataServiceImpl(
    protected val context: Context,
    protected val config: MediRadiologyConfig,
    protected val accountRepository: ActiveAccountDao,
    protected val accountDao: AccountDataDao,
    protected val accountRepository2: AccountLineDao,
    private val sessionStore: UpdateHistoryDao,
    private val tokenStore: TokenDao,
    private val rightsDao: ProfileDao,
    private val accountDao2: LastUpdateDao,
    private val accountRemoteLazy: Lazy<Any?>,
    private val accountMapper: Lazy<Any?>,
    protected val deviceInfo: SessionStore,
    private val accountMutex: Mutex = Mutex()
) : AuthenticationDataService {

    /**
     * Wrapping the value lets a null active account be cached, as distinct from "not loaded yet".
     */
    data class CachedModel<T>(val value: T)

    private var sessionChecked: Boolean = false

    private var lastCheckMs: Long = 0L

    private var cachedActiveAccount: CachedModel<ActiveAccount?>? = null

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
            // A null deferred means that request was not started, and its handler is skipped.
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
    ): DataResult<List<AccountLine>, AccountLinesError> {
        // The request runs on the IO dispatcher, so callers may invoke this from the main thread.
        return withContext(Dispatchers.IO) {
            requestAccountLines(login, token)
        }
    }

    override suspend fun refresh() = performRefresh()

    override suspend fun getAccountStatus(): AccountStatus = loadAccountStatus()

    /**
     * Retrieve current active account
     */
    override suspend fun getUserState(): AuthenticationState? = loadUserState()

    override suspend fun logout(keepCredentials: Boolean, keepHistory: Boolean) =
        performLogout(keepCredentials, keepHistory)

    override suspend fun checkDevice(callback: DeviceErrorHandler) = performDeviceCheck(callback)

    override suspend fun activateAccount(
        login: String,
        accountType: String,
        callback: LoginErrorHandler
    ) = performAccountActivation(login, accountType, callback)

    override suspend fun refreshToken(callBack: AccountErrorHandler): String = performTokenRefresh(callBack)

    /**
     * Lines come only from the local DAO. This call makes no network request.
     */
    override suspend fun getAccountLines(): List<AccountLine> = accountRepository2.getAccountLinesTyped()

    /**
     * Returns the cached active account, reading it from the DAO on the first call.
     */
    protected suspend fun getActiveAccountFromCacheOrDao(): ActiveAccount? {
        // Once set, the cache is returned even when it holds null, so the DAO is read only on the
        // first call.
        cachedActiveAccount?.let { return it.value }
        return CachedModel(accountRepository.getActiveAccount()).also { cachedActiveAccount = it }.value
    }

    override fun getActiveAccountLiveData(): LiveData<AuthenticationState?> {
        // The LiveData is returned at once and updated later from an IO coroutine, so observers
        // may first see the previous state.
        CoroutineScope(Dispatchers.IO).launch {
            updateActiveAccountLiveData(loadUserState())
        }
        return activeAccountLiveData
    }

    override suspend fun login(
        login: String,
        password: String,
        accountType: String,
        callback: PasswordErrorHandler
    ) = performLogin(login, password, accountType, callback)

    override suspend fun getToken(): String? = tokenStore.getToken()

    override suspend fun fetchLinesForAccountTypes(
        login: String,
        accountTypes: List<String>,
        callback: AccountErrorHandler
    ): List<AccountLine> = performLinesFetch(login, accountTypes, callback)

    override suspend fun refreshUserRights(callback: UserRightsErrorHandler, forceUserRightsRefresh: Boolean) =
        performUserRightsRefresh(callback, forceUserRightsRefresh)

    override suspend fun getAccountData(): AccountData = loadAccountData()

    override suspend fun reset() = performReset()

    override suspend fun loginAndFetchLines(
        login: String,
        password: String,
        callback: AccountErrorHandler
    ): List<AccountLine> = performLoginAndFetchLines(login, password, callback)

    open suspend fun getAvailableAccounts(
        accountTypes: List<String>,
        callback: AvailableAccountsErrorHandler
    ): List<AvailableAccount> = loadAvailableAccounts(accountTypes, callback)
}
