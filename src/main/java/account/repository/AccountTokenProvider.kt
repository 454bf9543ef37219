package account.repository

import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import app.error.ExceptionWrapper
import auth.account.AccountManager2
import auth.account.TokenProvider
import auth.account.TokenService
import com.dalrera.android.services.account.api.data.BaseAccount
import com.dalrera.android.services.account.api.data.BaseToken
import org.slf4j.LoggerFactory

/**
 * Wraps a TokenProvider. Failures that require a new login also remove the stored account.
 */
class AccountTokenProvider @AnyThread constructor (
    private val tokenProvider: TokenProvider,
    private val accountManagerWrapper: AccountManager2
) : TokenService {

    /**
     * Only one listener is held. A later addTokenListener replaces the earlier one.
     */
    private var callback : TokenService.TokenListener? = null

    companion object {
        private val log = LoggerFactory.getLogger(AccountTokenProvider::class.java)
    }

    /**
     * Get a new token from token provider using current saved password
     *
     * @param account [BaseAccount]
     */
    @WorkerThread
    @Throws(
        TokenProvider.GetTokenBadCredentialsException::class,
        TokenProvider.GetTokenBadCountryException::class,
        TokenProvider.GetTokenAccountLockedException::class,
        TokenProvider.GetTokenOthersException::class,
        AccountManager2.AccountException::class,
        AccountManager2.PasswordResetException::class,
        ExceptionWrapper::class,
        TokenProvider.GetTokenTimeoutException::class,
        TokenProvider.GetTokenUnknownException::class,
        TokenProvider.GetTokenF5Exception::class
    )
    /**
     * The stored credential comes from resetPassword and is sent through requestToken, so the
     * listener is notified here too.
     */
    override fun getToken(account: BaseAccount): BaseToken {
        // Get account password
        val password = accountManagerWrapper.resetPassword(account)

        return try {
            requestToken(account.login, password)
        } catch (e: TokenProvider.GetTokenBadCredentialsException) {

            // Remove the account so the user has to log in again
            accountManagerWrapper.removeAccount(account)
            throw e
        } catch (e: TokenProvider.GetTokenTimeoutException) {

            // Remove the account so the user has to log in again
            accountManagerWrapper.removeAccount(account)
            throw e
        } catch (e: TokenProvider.GetTokenAccountLockedException) {

            // Errors other than bad credentials, timeout and account locked propagate without
            // removing the account.
            accountManagerWrapper.removeAccount(account)
            throw e
        }
    }

    /**
     * This function clears a token that could have been saved locally
     *
     * This implementation does nothing.
     *
     * @param login the account login
     */
    @AnyThread
    override fun clearToken(login: String) {
    }

    /**
     * This function sets the listener notified around token requests.
     *
     * @param callback [TokenService.TokenListener]
     */
    override fun addTokenListener(callback: TokenService.TokenListener) {
        // A null listener is allowed in the field. Every notification uses a safe call.
        this.callback = callback
    }

    /**
     * Requests a new token from the token provider with the given credentials
     * and notifies the listener of the outcome.
     */
    @WorkerThread
    @Throws(
        TokenProvider.GetTokenBadCredentialsException::class,
        TokenProvider.GetTokenAccountLockedException::class,
        TokenProvider.GetTokenOthersException::class,
        ExceptionWrapper::class,
        TokenProvider.GetTokenBadCountryException::class,
        TokenProvider.GetTokenUnknownException::class,
        TokenProvider.GetTokenTimeoutException::class,
        TokenProvider.GetTokenF5Exception::class
    )
    override fun requestToken(login: String, password: String): BaseToken {

        // Notify the listener before the token call
        this.callback?.onCancel(login)

        val token = try {
            tokenProvider.getToken(login, password)
        } catch (e: Exception) {
            // Every failure is reported to the listener and then rethrown unchanged, so callers
            // still see the typed exception.
            callback?.onError(login, e)
            throw e
        }

        // onSuccess is only sent once a token is received. The returned value pairs that token
        // with the provider's app id.
        this.callback?.onSuccess(login, token)
        return BaseToken(token, tokenProvider.appId)
    }
}
