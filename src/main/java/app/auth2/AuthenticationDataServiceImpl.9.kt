package app.auth2

import android.content.Context
import account.AccountService
import app.auth2.AuthenticationDataService
import app.account.auth.AuthenticationException
import app.account.auth.DeviceErrorHandler
import app.account.db.AccountDataDao
import app.account.db.AccountLineDao
import app.account.db.LastUpdateDao
import app.account.db.ProfileDao
import app.account.auth.SessionStore
import app.account.db.TokenDao
import app.account3.AccountInfo
import app.model2.AppError
import app.account3.AvailableAccount
import app.model.ApiResult
import app.model.Outcome
import app.profile.HeimdallUserProfilesIxreVo as UserProfile2
import app.rights.UserRightsIxreVo
import app.storage3.LastUpdate
import app.storage3.Token
import profile.Gen8ProfileIxreVo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory

open class AuthenticationDataServiceImpl(private val context: Context) :
    AuthenticationDataService {
    private var initialized = false
    private lateinit var coroutineScope: Lazy<CoroutineScope>

    private lateinit var accountRepository2: AccountLineDao
    private lateinit var accountDao: AccountDataDao
    private lateinit var sessionStore: SessionStore
    private lateinit var tokenStore: TokenDao
    private lateinit var rightsDao: ProfileDao
    private lateinit var accountDao2: LastUpdateDao

    private val accountMutex = Mutex()

    // Caches keyed by login (last update stamps by login + feature)
    private lateinit var tokenCache: HashMap<String, Token?>
    private lateinit var accountInfoCache: HashMap<String, AccountInfo>
    private lateinit var lastUpdateStamps: HashMap<String, Long?>
    private var lastCheckMs: Long = 0

    private val cacheMutex = Mutex()

    data class CachedModel<T>(val value: T)

    companion object {
        private val logger = LoggerFactory.getLogger(AuthenticationDataServiceImpl::class.java)
    }

    override suspend fun getAvailableAccounts(
        supportedAccountTypes: List<String>?,
        errorHandler: DeviceErrorHandler
    ): List<AvailableAccount> {
        val accounts: MutableList<AvailableAccount> = ArrayList<AvailableAccount>()
        withContext(Dispatchers.IO) {
            // A null list falls back to the session defaults, and an empty list yields no
            // accounts.
            val list = supportedAccountTypes
                ?: getSessionCache().defaultSupportedAccountTypes
            for (tenant in list) {
                // Only AccountNotFoundException is caught for each account type. It is reported
                // and the remaining types are still queried, while any other exception ends the
                // whole call.
                try {
                    val matchingAccounts =
                        AccountService.getInstance().forAccountType(tenant).load()
                            .getAccounts()
                    for (account in matchingAccounts) {
                        accounts.add(AvailableAccount(account.login, tenant))
                    }
                } catch (e: AccountService.AccountNotFoundException) {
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
        if (!getSessionCache().gen8ProfileEnabled) {
            return null
        }
        val validityMs = getSessionCache().gen8ProfilesValidityMs
        return if (isUpdateRequired(login, "gen8_profiles", validityMs)) {
            // The request runs in a new scope, not as a child of the caller's job, so cancelling
            // the caller does not cancel it. Null means the feature is off or the stored data is
            // still within its validity window.
            CoroutineScope(Dispatchers.IO).async(block = DeferredGen8ProfilesAction(this, casToken))
        } else {
            null
        }
    }

    private suspend fun getDeferredHeimdallUserProfilesAsync(
        login: String,
        casToken: String
    ): Deferred<Outcome<UserProfile2, ApiResult<AppError>>>? {
        // No enable flag is checked here; only the validity window decides whether a request
        // starts.
        val validityMs = getSessionCache().userProfilesValidityMs
        return if (isUpdateRequired(login, "user_profiles", validityMs)) {
            CoroutineScope(Dispatchers.IO).async(block = HeimdallUserProfilesAsync(this, casToken))
        } else {
            null
        }
    }

    private suspend fun getDeferredDaltevelUserRightsAsync(
        login: String,
        casToken: String
    ): Deferred<Outcome<UserRightsIxreVo, ApiResult<AppError>>>? {
        if (!getSessionCache().userRightsEnabled) {
            return null
        }
        val validityMs = getSessionCache().userRightsValidityMs
        return if (isUpdateRequired(login, "user_rights", validityMs)) {
            CoroutineScope(Dispatchers.IO).async(block = DaltevelUserRightsAsync(this, casToken))
        } else {
            null
        }
    }

    private suspend fun getLastUpdateStampFromCacheOrDao(
        login: String,
        feature: String
    ): Long? {
        // Login and feature are joined with no separator, so login "ab" and feature "user_rights"
        // give the key "abuser_rights".
        val key = login + feature
        // containsKey is used rather than a null check because a missing row is cached as null, so
        // each login and feature pair hits the DAO at most once until the map is reset.
        return if (lastUpdateStamps.containsKey(key)) {
            lastUpdateStamps[key]
        } else {
            val lastUpdate: LastUpdate? = accountDao2.findByLoginAndFeature(login, feature)
            val stamp = lastUpdate?.lastUpdate
            lastUpdateStamps[key] = stamp
            stamp
        }
    }

    private suspend fun getTokenFromCacheOrDao(login: String): Token? {
        // A login with no stored token is cached as null and is not queried again.
        if (tokenCache.containsKey(login)) {
            return tokenCache[login]
        } else {
            val token = tokenStore.findByLogin(login)
            tokenCache[login] = token
            return token
        }
    }
}
