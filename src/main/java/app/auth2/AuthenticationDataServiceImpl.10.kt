package app.auth2

import android.content.Context
import app.account.auth.AccountErrorHandler
import app.account.auth.ActivationException
import app.auth2.AuthenticationDataService
import app.account.auth.AuthenticationException
import app.account.auth.ConfigurationException
import app.account.auth.LoginCallback
import app.account.auth.LoginException
import app.account.auth.NetworkException
import app.account.auth.ProfileException
import app.account.auth.ServerException
import app.account.auth.SessionException
import app.account.auth.SessionStore
import app.account.auth.TokenException
import app.account3.AuthenticationState
import app.storage3.ActiveAccount
import remote.account.RemoteAccount.AccountNotFoundException
import auth.account.AccountManager2.AccountException
import auth.account.AccountManager2.PasswordResetException
import auth.account.TokenProvider.GetTokenAccountLockedException
import auth.account.TokenProvider.GetTokenBadCountryException
import auth.account.TokenProvider.GetTokenBadCredentialsException
import auth.account.TokenProvider.GetTokenF5Exception
import auth.account.TokenProvider.GetTokenOthersException
import auth.account.TokenProvider.GetTokenTimeoutException
import auth.account.TokenProvider.GetTokenUnknownException
import app.error.ExceptionWrapper
import com.dalrera.android.services.common.api.data.Identity

open class AuthenticationDataServiceImpl
    constructor(
        private val context: Context,
        private val config: AuthenticationConfig,
        private val authentCallback: SessionStore
    ) : AuthenticationDataService {

    // Wraps a possibly null value, so a cached null account stays distinct from having no cache at
    // all (activeAccountCache itself null).
    class CachedModel<T>(val value: T) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CachedModel<*>) return false

            // Equality and hash depend on value alone, so two wrappers of equal values are
            // interchangeable.
            if (value != other.value) return false

            return true
        }

        override fun hashCode(): Int {
            // A null value hashes to 0, matching the equality above.
            return value?.hashCode() ?: 0
        }

        override fun toString(): String {
            return "CachedModel(value=$value)"
        }
    }

    companion object

    private var activeAccountCache: CachedModel<ActiveAccount?>? = null

    // true once the active account state has been published at least once
    private var initialized: Boolean = false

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

    } catch (e: AccountNotFoundException) {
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
     * Publishes the state on first call or when it changed, then updates the profile identity.
     */
    protected fun setActiveAccount (state: AuthenticationState?) {
        // The initialized flag forces the first state to be posted even if it already equals the
        // current value, such as null. Later states are posted only when they differ.
        if (!initialized || activeAccountLiveData().value != state) {
            activeAccountLiveData().postValue(state)
            initialized = true
        }
        state?.let {
            // The line count becomes the receiver of run and is passed as the unique-per-account
            // value of the identity.
            authentCallback.getLineCount (state.login, state.accountType).run {
                authentCallback.profile.setIdentity(
                    Identity.builder()
                        .uniquePerAccount (this)
                        .withSubjectIdentifier (state.login)
                        .build()
                )
            }
        } ?: run {
            // A null state clears the profile identity.
            authentCallback.profile.setIdentity(null)
        }
    }

    protected fun setCachedModel (model: CachedModel<ActiveAccount?>?) {
        activeAccountCache = model
    }

    override suspend fun login (login: String, password: String, accountType: String, callback: LoginCallback) =
        loginWithCredentials(login, password, accountType, callback)

}
