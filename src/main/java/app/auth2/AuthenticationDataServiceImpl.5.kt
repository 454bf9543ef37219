package app.auth2

import android.content.Context
import app.account.auth.ActivationException
import app.auth2.AuthenticationDataService
import app.account.auth.AuthenticationException
import app.account.auth.ConfigurationException
import app.account.auth.LoginErrorHandler
import app.account.auth.LoginException
import app.account.auth.NetworkException
import app.account.auth.ProfileException
import app.account.auth.ServerException
import app.account.auth.SessionException
import app.account.auth.SessionStore
import app.account.auth.TokenException
import app.account.db.AccountDataDao
import app.account.db.AccountLineDao
import app.account.db.TokenDao
import app.account.db.UpdateHistoryDao
import app.account.db.ProfileDao
import app.account.manager.AccountManagerRegistry
import app.account3.AuthenticationState
import app.error.ExceptionWrapper
import auth.account.AccountException
import auth.account.PasswordResetException
import auth.account.GetTokenAccountLockedException
import auth.account.GetTokenBadCountryException
import auth.account.GetTokenBadCredentialsException
import auth.account.GetTokenF5Exception
import auth.account.GetTokenOthersException
import auth.account.GetTokenTimeoutException
import auth.account.GetTokenUnknownException
import com.dalrera.android.services.account.api.data.BaseAccount
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

open class AuthenticationDataServiceImpl : AuthenticationDataService {

    private var initialized = false
    private val context: Context
    private val authentCallback: SessionStore
    private val config: AuthenticationConfig
    private val sessionStore: UpdateHistoryDao
    private val tokenStore: TokenDao
    private val rightsDao: ProfileDao
    private val accountDao: AccountDataDao
    private val accountRepository2: AccountLineDao
    private val coroutineScope: Lazy<CoroutineScope>

    data class CachedModel<T : Any>(val value: T?)

    companion object

    private suspend fun activateAccountCoroutine(login: String, accountType: String, callback: LoginErrorHandler) =
            withContext(Dispatchers.IO) {
                // Clears the stored account and cached model before the lookup, so any failed
                // activation leaves no previous active account behind.
                getAccountRepository().delete()
                setCachedModel(null)
                // Errors from the account lookup and from the error handlers below end up here
                try {
                    val accountManagerSet = AccountManagerRegistry.getInstance().getAccountManagerSet(accountType)
                    val baseAccount: BaseAccount? = accountManagerSet.accountManagerWrapper.getAccount(login)
                    try {
                        // Token lifetimes are read from the session cache on each activation, not
                        // fixed at construction.
                        val token = refreshTokenWithLifetimes(
                                this@AuthenticationDataServiceImpl,
                                login,
                                accountType,
                                getSessionCache().tokenValidityMs,
                                getSessionCache().tokenRenewalMs
                        )
                        // A null token ends activation with no callback and an empty account
                        // repository.
                        if (token == null) {
                            return@withContext
                        }

                        syncData(login, token)

                        val authenticationState = AuthenticationState(login, accountType)
                        val record = authenticationState.toRecord()
                        val recordList = arrayOf(record)
                        // The record is written only after syncData returns, so a stored account
                        // always has its data synced first.
                        getAccountRepository().insert(*recordList)

                        // force cache reset
                        setCachedModel(null)

                        // Runs after the cache reset above, so the new active account is not
                        // served stale cached data.
                        setActiveAccount(authenticationState)

                        callback.onSuccess()
                    } catch (e: AccountManagerRegistry.AccountNotFoundException) {
                        callback.onAuthenticationError(AuthenticationException(e))
                    } catch (e: GetTokenBadCredentialsException) {
                        // Bad credentials drop the stored account. baseAccount may be null here if
                        // getAccount found nothing.
                        accountManagerSet.accountManagerWrapper.removeAccount(baseAccount)
                        callback.onLoginError(LoginException(e))
                    } catch (e: GetTokenF5Exception) {
                        callback.onTokenError(TokenException(e))
                    } catch (e: GetTokenBadCountryException) {
                        callback.onActivationError(ActivationException(e))
                    } catch (e: GetTokenOthersException) {
                        callback.onAuthenticationError(AuthenticationException(e))
                    } catch (e: GetTokenUnknownException) {
                        // Unknown token errors delete the account by login, because baseAccount
                        // may be null.
                        accountManagerSet.accountManagerWrapper.deleteAccountByLogin(login)
                        callback.onNetworkError(NetworkException(e))
                    } catch (e: GetTokenTimeoutException) {
                        // A timeout also removes the stored account, so the next activation starts
                        // from a fresh lookup.
                        accountManagerSet.accountManagerWrapper.removeAccount(baseAccount)
                        callback.onServerError(ServerException(e))
                    } catch (e: GetTokenAccountLockedException) {
                        // From here down, the handlers keep the stored account and only report the
                        // error.
                        callback.onConfigurationError(ConfigurationException(e))
                    } catch (e: AccountException) {
                        callback.onProfileError(ProfileException(e))
                    } catch (e: PasswordResetException) {
                        callback.onSessionError(SessionException(e))
                    } catch (e: ExceptionWrapper) {
                        callback.onAuthenticationError(AuthenticationException(e))
                    }
                } catch (e: AccountManagerRegistry.AccountNotFoundException) {
                    callback.onAuthenticationError(AuthenticationException(e))
                } catch (e: AccountException) {
                    callback.onProfileError(ProfileException(e))
                }
            }

}
