package app.auth2

import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.account.auth.AccountRepository
import app.account.auth.SessionStore
import app.account.db.AccountDataDao
import app.account.db.AccountLineDao
import app.account.db.ActiveAccountDao
import app.account.db.LastUpdateDao
import app.account.db.ProfileDao
import app.account.db.TokenDao
import app.account.db.UpdateHistoryDao
import app.account3.AuthenticationData
import app.account3.Gen8Profile
import app.storage3.ActiveAccount
import app.storage3.Token
import authent.error.WsException
import authent.network.NetworkException
import authent.ws.AuthenticationWsProvider
import com.dalrera.android.tv.authent.database.AuthenticationDatabase
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.slf4j.LoggerFactory

open class AuthenticationDataServiceImpl(
    private val context: Context,
    private val config: AuthenticationConfig,
    private val authentCallback: SessionStore,
) : AccountRepository {

    data class CachedModel<T>(val value: T)

    companion object {
        private val logger = LoggerFactory.getLogger(AuthenticationDataServiceImpl::class.java)
    }

    private val database: AuthenticationDatabase = AuthenticationDatabase.factory.get(context)
    private val accountRepository: ActiveAccountDao = database.backEndTokenDao()
    private val accountDao: AccountDataDao = database.accountLineDao()
    private val accountRepository2: AccountLineDao = database.tokenDao()
    private val sessionStore: UpdateHistoryDao = database.settingsDao()
    private val tokenStore: TokenDao = database.networkAccountHistoryDao()
    private val rightsDao: ProfileDao = database.nexttvTokenDao()
    private val accountDao2: LastUpdateDao = database.nextTvUserDao()
    private val coroutineScope: Lazy<AuthenticationWsProvider> = lazy { AuthenticationWsProvider(sessionCache, userDao) }
    private val accountDataLiveLazy = lazy {
        MutableLiveData<AuthenticationData>().apply {
            postValue(null)
        }
    }
    private val accountMutex = Mutex()
    private var tokenCache = hashMapOf<String, Token>()
    private var featureCache = hashMapOf<String, Gen8Profile>()

    private var lastUpdateStamps = hashMapOf<String, Long>()
    /**
     * Serializes token renewal so concurrent callers trigger at most one backend fetch at a time.
     */
    private val tokenMutex = Mutex()

    private var initialized = false
    private var lastCheckMs = 0L
    private var cachedActiveAccount: CachedModel<ActiveAccount>? = null

    private suspend fun getTokenFromCacheOrRenewWithExceptions(
        login: String,
        accountType: String,
        tokenValidityMs: Long,
        tokenRenewalMs: Long
    ): String {
        if (config.useTokenCache) {
            // Lock-free fast path for a fresh cached token. A token due for renewal falls through
            // to the locked path.
            try {
                val cachedToken =
                    getTokenFromTokenEntity(login, tokenValidityMs, tokenRenewalMs)
                if (cachedToken != null) {
                    authentCallback.setLogin(cachedToken)
                    return cachedToken
                }
            } catch (e: RenewTokenException) {
                // Here, the token is in the cache but it needs to be renewed from the backend
            }
        }

        // No token stored in the db, or it has expired and needs to be renewed
        val retrievedToken = tokenMutex.withLock {
            if (!config.useTokenCache) {
                // With the cache disabled, every call fetches a new token.
                renewToken(login, accountType)
            } else {
                try {
                    // Checked again under the lock because another caller may have renewed the
                    // token while this one waited, which avoids a second backend call.
                    getTokenFromTokenEntity(
                        login,
                        tokenValidityMs,
                        tokenRenewalMs
                    ) ?: renewToken(login, accountType)
                } catch (e: RenewTokenException) {
                    // The cached token is due for renewal: try fetching a new one and
                    // fall back to the cached one if that fails
                    try {
                        renewToken(login, accountType)
                    } catch (networkError: NetworkException) {
                        // A network or server failure during renewal keeps the still-valid cached
                        // token. Other exceptions propagate.
                        e.tokenToRenew
                    } catch (serverError: WsException.ServerException) {
                        e.tokenToRenew
                    }
                }
            }
        }

        // Both paths report the returned token to authentCallback before returning it.
        authentCallback.setLogin(retrievedToken)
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

        val lastTokenRetrieveMs =
            getLastUpdateStampFromCacheOrDao(login, "token")
        val backendCallThreshold = System.currentTimeMillis() - tokenValidityMs
        val backgroundThreshold = System.currentTimeMillis() - tokenRenewalMs

        // With tokenValidityMs 3600000 and tokenRenewalMs 1800000, a token fetched 40 minutes ago
        // is not expired (40 < 60) but is due for renewal (40 > 30). A missing stamp counts as
        // expired.
        val isTokenExpired: Boolean =
            (lastTokenRetrieveMs == null) || (lastTokenRetrieveMs < backendCallThreshold)
        val mayTriggerBackgroundRefresh: Boolean = (lastTokenRetrieveMs != null)
                && (lastTokenRetrieveMs < backgroundThreshold)

        // Expired token: drop it so that a new one gets fetched
        if (isTokenExpired) {
            // Stamp, database row and in-memory entry are all removed, so no later read can return
            // the expired token.
            deleteLastUpdateStamp(login, "token")
            tokenStore.deleteByLogin(login)
            tokenCache.remove(login)
            return null
        }

        if (mayTriggerBackgroundRefresh) {
            // Still valid but past the renewal threshold, so the caller is signalled to renew and
            // is handed the token as a fallback.
            throw RenewTokenException(tokenEntity.token)
        }

        return tokenEntity.token
    }

    private fun getRightsHelper(): AuthenticationWsProvider {
        return coroutineScope.value
    }

}
