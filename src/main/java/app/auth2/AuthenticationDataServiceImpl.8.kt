package app.auth2

import app.account3.AuthenticationState
import account.Gen8Profile
import android.content.Context
import androidx.lifecycle.MutableLiveData
import api.AccountEntriesCallback
import app.auth2.AuthenticationConfig
import app.auth2.AuthenticationDataService
import api.AuthenticationError
import api.TokenCallback
import authent.R
import com.dalrera.android.tv.authent.model.AccountData
import com.dalrera.android.tv.authent.model.AccountLine
import app.account.db.AccountDataDao
import app.account.db.AccountLineDao
import app.account.db.LastUpdateDao
import app.account.db.ProfileDao
import app.account.db.TokenDao
import app.account.db.UpdateHistoryDao
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory
import app.model.Outcome as DataResult
import app.storage3.ActiveAccount

open class AuthenticationDataServiceImpl: AuthenticationDataService {

    protected lateinit var context: Context
    protected lateinit var config: AuthenticationConfig
    private lateinit var authentCallback: SessionStore

    // =========================================================================
    // DAOs
    // =========================================================================
    protected lateinit var accountDao: AccountDataDao
    protected lateinit var accountDao2: AccountLineDao
    private lateinit var accountDao3: UpdateHistoryDao
    private lateinit var accountDao4: TokenDao
private lateinit var accountDao5: ProfileDao
    private lateinit var accountDao6: LastUpdateDao
    // =========================================================================
    // КЭШИРОВАНИЕ В ПАМЯТИ
    // =========================================================================

    private var initialized: Boolean = false

    data class CachedModel<T>(
        val value: T
    )
    /** Кэш активного аккаунта */
    private  lateinit var activeAccountCache: AuthenticationDataServiceImpl.CachedModel<ActiveAccount>
    private lateinit var coroutineScope : Lazy<CoroutineScope>
    // LiveData состояния аутентификации
    private  lateinit var  accountDataLiveLazy: Lazy<MutableLiveData<AuthenticationState>>
    /**
     * The LiveData is created on first access through the lazy holder.
     */
    private fun getAuthenticationStateLiveData(): MutableLiveData<AuthenticationState> {
        return accountDataLiveLazy.value
    }

    /** Кэш профилей: login -> Gen8Profile */
    private  lateinit var  featureCache: HashMap<String, Gen8Profile>

    // =========================================================================

    private suspend fun loadAccountLines(
        login: String,
        accountTypes: List<String>,
        callback: TokenCallback
    ): List<AccountLine> = withContext(Dispatchers.IO) {
        var accountLines: List<AccountLine> = emptyList()
        // Only the entry whose login matches is used. With no match, an empty list is returned and
        // the callback is not called.
        val accountEntry = getAccountEntries(accountTypes, object : AccountEntriesCallback {
            override suspend fun onError(error: AuthenticationError) {
                callback.onError(error)
            }
        }).firstOrNull { it.login == login } ?: return@withContext accountLines
        // With no token, an empty list is returned and no line request is made.
        val token = fetchAccountToken(accountEntry.login, accountEntry.accountType, callback)
            ?: return@withContext accountLines
        // A failed request is reported through the callback, and the result is still an empty
        // list.
        when (val result = requestAccountLines(login, token)) {
            is DataResult.Success -> accountLines = result.value
            is DataResult.Failure -> callback.onError(result.error)
        }
        accountLines
    }

    /**
     * Returns null when there is no active account.
     */
    private suspend fun loadActiveAccountData(): AccountData? = withContext(Dispatchers.IO) {
        val activeAccount = getActiveAccount() ?: return@withContext null
        accountDao.findByLogin(activeAccount.login).toAccountData()
    }

    private suspend fun loadActiveAccountLines(): List<AccountLine> = withContext(Dispatchers.IO) {
        val activeAccount = getActiveAccount() ?: return@withContext emptyList()
        // Null lines from the DAO become an empty list, so callers never get null.
        accountDao2.findByLogin(activeAccount.login).toAccountLines() ?: emptyList()
    }

    private suspend fun loadActiveAccountLogin(): String? = withContext(Dispatchers.IO) {
        getActiveAccount()?.login
    }

    private suspend fun loadActiveAccountToken(callback: TokenCallback): String? = withContext(Dispatchers.IO) {
        val activeAccount = getActiveAccount() ?: return@withContext null
        val token = fetchAccountToken(activeAccount.login, activeAccount.accountType, callback)
        if (token != null) {
            // Проверка токена не чаще одного раза в минуту
            if (lastTokenCheckTime <= 0L || System.currentTimeMillis() - lastTokenCheckTime > 60000L) {
                // The check runs in a new scope that is not tied to the caller, so it is not
                // cancelled with the caller. The token is returned before the check finishes.
                CoroutineScope(Dispatchers.IO).launch {
                    verifyActiveAccountToken(activeAccount, token)
                }
            }
        } else {
            LoggerFactory.getLogger(config.logSource).error(context.getString(R.string.token_unavailable))
        }
        token
    }

    private suspend fun loadActiveGen8Profile(): Gen8Profile? = withContext(Dispatchers.IO) {
        val activeAccount = getActiveAccount() ?: return@withContext null
        getActiveGen8ProfileFromCacheOrDao(activeAccount.login)
    }

    private suspend fun getActiveGen8ProfileFromCacheOrDao(login: String): Gen8Profile? {
        // Once a profile is cached for a login, later calls for that login do not read the DAO.
        if (featureCache.containsKey(login)) {  // Попытка из кэша
            return featureCache[login]
        }

        val rights = accountDao5.findByLogin(login).toGen8Profile()

        featureCache[login] = rights  // Кэшируем для следующих вызовов

        return rights
    }

}
