package app.auth2

import android.content.Context
import app.account.db.AccountDataDao
import app.account.db.AccountLineDao
import app.account.db.LastUpdateDao
import app.account.auth.SessionStore
import app.account.db.TokenDao
import app.accountclient.AccountClient
import app.authapi.AccountBlockedError
import app.authapi.AccountLinesCallback
import app.authapi.AccountNotActivatedError
import app.authapi.AuthentCallback
import app.auth2.AuthenticationDataService
import app.authapi.InvalidCredentialsError
import app.authapi.MaintenanceError
import app.authapi.MissingConsentError
import app.authapi.PasswordExpiredError
import app.authapi.ServerUnavailableError
import app.authapi.TechnicalError
import app.authapi.TooManyAttemptsError
import app.account.auth.LoginException
import app.account.auth.ServerException
import app.account.auth.NetworkException
import app.model.Outcome
import app.storage3.Token
import com.dalrera.android.services.account.api.data.BaseToken
import com.dalrera.android.tv.authent.model.AccountLine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

open class AuthenticationDataServiceImpl(
    private val context: Context,
    protected val config: AuthenticationConfig,
    authentCallback: AuthentCallback,
) : AuthenticationDataService {
    private var initialized: Boolean = false
    private val accountDao: AccountDataDao
    private val accountRepository2: AccountLineDao
    private val sessionStore: SessionStore
    private val tokenStore: TokenDao
    private val accountDao2: LastUpdateDao
    private val coroutineScope: Lazy<*>

    data class CachedModel<out T>(
        private val value: T,
    ) {
        // Calling the wrapper like a function returns the held value.
        operator fun invoke(): T = value
    }

    private var tokenCache: HashMap<String, Token>

    /**
     * Keyed by login and feature joined with no separator, as built in deleteLastUpdateStamp.
     */
    private var lastUpdateStamps: HashMap<String, Long>

    companion object

    private suspend fun deleteLastUpdateStamp(login: String, feature: String) {
        accountDao2
            .deleteByLoginAndFeature(login, feature)
        // The stored row is deleted before the in-memory entry, so if the delete throws, the
        // cached stamp is kept.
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
        callback: AccountLinesCallback,
    ): List<AccountLine> {
        var accountLines: List<AccountLine> = emptyList()
        // The token and line requests run on the IO dispatcher; the result is handed back through
        // the outer variable.
        withContext(Dispatchers.IO) {
            try {
                // Only the first configured server is used; an empty list throws
                // NoSuchElementException, which none of the catches below handle.
                val token: BaseToken = AccountClient.getInstance()
                    .withServer(config.serverUrls.first())
                    .build()
                    .requestToken(login, password)
                // A failed line fetch is reported through onAccountLinesError, and the list stays
                // empty.
                when (val result = fetchAccountLines(login, token.token)) {
                    is Outcome.Success -> accountLines = result.data
                    is Outcome.Failure -> callback.onAccountLinesError(result.error)
                }
            } catch (e: AccountClient.ClientException) {
                // Client errors, unexpected login errors and network errors all end up as
                // onTechnicalError.
                callback.onTechnicalError(TechnicalError(e))
            } catch (e: LoginException.InvalidCredentials) {
                callback.onInvalidCredentials(InvalidCredentialsError(e))
            } catch (e: LoginException.AccountBlocked) {
                callback.onAccountBlocked(AccountBlockedError(e))
            } catch (e: LoginException.AccountNotActivated) {
                callback.onAccountNotActivated(AccountNotActivatedError(e))
            } catch (e: LoginException.Unexpected) {
                callback.onTechnicalError(TechnicalError(e))
            } catch (e: LoginException.PasswordExpired) {
                callback.onPasswordExpired(PasswordExpiredError(e))
            } catch (e: LoginException.TooManyAttempts) {
                callback.onTooManyAttempts(TooManyAttemptsError(e))
            } catch (e: LoginException.MissingConsent) {
                callback.onMissingConsent(MissingConsentError(e))
            } catch (e: ServerException.Unavailable) {
                callback.onServerUnavailable(ServerUnavailableError(e))
            } catch (e: ServerException.Maintenance) {
                callback.onMaintenance(MaintenanceError(e))
            } catch (e: NetworkException) {
                callback.onTechnicalError(TechnicalError(e))
            }
        }
        // An empty list comes back both on failure and when the account has no lines; only the
        // callback tells them apart.
        return accountLines
    }
}
