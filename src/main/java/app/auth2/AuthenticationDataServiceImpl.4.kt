package app.auth2

import accountcore.AccountProvider
import accounterror.ApiException
import android.content.Context
import androidx.room.withTransaction
import app.account.db.AccountDataDao
import app.account.db.AccountLineDao
import app.account.db.ProfileDao
import app.account.db.TokenDao
import app.account.db.UpdateHistoryDao
import app.authapi.AccountError
import app.auth2.AuthenticationDataService
import app.authapi.RequestError
import app.authapi.ResetPasswordCallback
import app.storage3.Token
import com.dalrera.android.services.account.api.data.BaseAccount
import com.dalrera.android.tv.authent.database.AuthenticationDatabase
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

internal open class AuthenticationDataServiceImpl(
    private val context: Context,
    private val config: AuthenticationConfig,
    private val database: AuthenticationDatabase,
    protected val accountDataDao: AccountDataDao,
    protected val accountLineDao: AccountLineDao,
    private val historyDao: UpdateHistoryDao,
    private val tokenStore: TokenDao,
    private val profileDao: ProfileDao,
    private val coroutineScope: Lazy<CoroutineScope>
) : AuthenticationDataService {

    // region Initialization

    private var initialized = false

    private var lastCheckMs: Long = 0

    private var tokenCache = HashMap<String, Token>()
    private var lastUpdateStamps = HashMap<String, Long>()

    private val tokenMutex = Mutex()

    companion object

    /**
     * Wraps a cached value, which may itself be null.
     */
    internal data class CachedModel<T>(val value: T)


    /**
     * Returns true when no stamp is recorded, and the bound is strict: stamp 1000, now 5000,
     * validity 3000 gives 4000 > 3000, so true; at exactly 3000 elapsed it is false.
     */
    private suspend fun isUpdateRequired(login: String, feature: String, timeValidity: Long): Boolean =
            getLastUpdateStampFromCacheOrDao(login, feature)?.let { System.currentTimeMillis() - it > timeValidity } ?: true

    override suspend fun onActiveAccountTokenExpired() {
        // NonCancellable lets the invalidation, stored-token delete and cache removal finish
        // together even if the caller is cancelled. With no active account nothing is cleared.
        withContext(NonCancellable) {
            val account = getActiveAccount() ?: return@withContext null
            invalidateFeature(account.login, "token")
            tokenStore.delete(account.login)
            tokenCache.remove(account.login)
            account
        }
    }

    private suspend fun storeCredentials(login: String, token: String) {
        // The token insert and the feature refresh run in one database transaction.
        database.withTransaction {
            saveNewToken(login, token)
        }
    }

    private suspend fun renewToken(login: String, accountType: String): String? {
        var token: String? = null

        // The external renewer goes first; the account manager is asked only when the renewer is
        // absent or returns null.
        config.externalTokenRenewer?.let {
            token = it.renew(login, accountType)
        }

        if (token == null) {
            // fall back to the account manager of this account type
            val accountManager = AccountProvider.getInstance().getAccountManager(accountType)
            val account: BaseAccount = accountManager.api.getAccount(login)
            withContext(Dispatchers.IO) {
                token = accountManager.api.getToken(account)
            }
        }

        // A null token is returned without touching the store or cache.
        token?.let {
            saveNewToken(login, it)
        }

        return token
    }

    override suspend fun reset(keepCredentials: Boolean, keepHistory: Boolean) {
        // Runs to completion despite cancellation. Stamps, tokens and in-memory caches are cleared
        // on every call; history and credentials only when their flags are false.
        withContext(Dispatchers.IO + NonCancellable) {
            lastCheckMs = 0L
            updateStampDao.deleteAll()
            tokenStore.deleteAll()
            if (!keepHistory) {
                historyDao.deleteAll()
            }
            if (!keepCredentials) {
                accountDataDao.deleteAll()
                accountLineDao.deleteAll()
                profileDao.deleteAll()
                rightsDao.deleteAll()
                setCurrentUser(null)
            }
            setCachedActiveAccount(null)
            tokenCache.clear()
            lastUpdateStamps.clear()
            rightsCache.clear()
        }
    }

    /**
     * Only AccountException and ApiException.Request reach the callback; on success no callback is
     * invoked.
     */
    override suspend fun resetActiveAccountPassword(callback: ResetPasswordCallback) {
        withContext(Dispatchers.IO) {
            val activeAccount = getActiveAccount()
            if (activeAccount != null) {
                try {
                    val accountManager = AccountProvider.getInstance().getAccountManager(activeAccount.accountType)
                    val account: BaseAccount = accountManager.api.getAccount(activeAccount.login)
                    accountManager.api.resetPassword(account)
                } catch (e: AccountProvider.AccountException) {
                    callback.onAccountError(AccountError(e))
                } catch (e: ApiException.Request) {
                    callback.onRequestError(RequestError(e))
                }
            } else {
                callback.onNoActiveAccount()
            }
        }
    }

    private suspend fun saveNewToken(login: String, renewedToken: String, date: Date = Date()) {
        val tokenModel = Token(login, renewedToken, date)
        tokenStore.insert(tokenModel)

        // The cache is written only after the insert returns.
        tokenCache[login] = tokenModel

        refreshFeatureToken(login, "token")
    }

    // endregion
}
