/*
 * Wraps an AccountRepository, forwarding every interface member to it by Kotlin delegation, and
 * adds account calls that pass an error handler into the repository. Each handler is tied to one
 * method name. It turns each failure callback it gets into a GenericPlaybackError tagged with that
 * name and sends it to the ErrorManager. Two handlers are built lazily and reused, and each of the
 * token fetch, token refresh and rights sync hands one of them to the repository.
 */
package app.account2

import app.account.auth.AccountRepository
import app.account.auth.ActivationException
import app.account.auth.AuthenticationException
import app.account.auth.ConfigurationException
import app.account.auth.LoginException
import app.account.auth.NetworkException
import app.account.auth.ProfileException
import app.account.auth.RightsErrorHandler
import app.account.auth.ServerException
import app.account.auth.SessionException
import app.account.auth.SubscriptionException
import app.account.auth.TokenException
import app.analytics.ErrorManager
import org.slf4j.LoggerFactory
import zalrarix.GenericPlaybackError

class AuthenticationDataServiceImpl(
    private val authenticationDataService: AccountRepository,
    private val errorProvider: ErrorManager
) : AccountRepository by authenticationDataService {

    /**
     * Receives the outcome of a repository call. Success and subscription errors are ignored,
     * while each other failure kind is recorded as one GenericPlaybackError whose third argument
     * is methodCall, so each recorded error names the call that failed.
     */
    class AuthenticationErrorCallback(
        private val methodCall: String,
        private val errorProvider: ErrorManager
    ) : RightsErrorHandler {
        override suspend fun onSuccess() {
            //Nop
        }

        override suspend fun onSubscriptionError(exception: SubscriptionException) {
            // Nop
        }

        /**
         * Each callback picks its own error type; for example, an authentication failure is
         * recorded as Offline and a profile failure as Forbidden. Changing a type here changes
         * only the type recorded for that kind of failure.
         */
        override suspend fun onAuthenticationError(exception: AuthenticationException) {
            errorProvider.addError(
                GenericPlaybackError(
                    GenericPlaybackError.ErrorType.Offline,
                    exception,
                    methodCall
                )
            )
        }

        override suspend fun onProfileError(exception: ProfileException) {
            errorProvider.addError(
                GenericPlaybackError(
                    GenericPlaybackError.ErrorType.Forbidden,
                    exception,
                    methodCall
                )
            )
        }

        override suspend fun onLoginError(exception: LoginException) {
            errorProvider.addError(
                GenericPlaybackError(
                    GenericPlaybackError.ErrorType.Unsupported,
                    exception,
                    methodCall
                )
            )
        }

        override suspend fun onNetworkError(exception: NetworkException) {
            errorProvider.addError(
                GenericPlaybackError(
                    GenericPlaybackError.ErrorType.Unknown,
                    exception,
                    methodCall
                )
            )
        }

        override suspend fun onSessionError(exception: SessionException) {
            errorProvider.addError(
                GenericPlaybackError(
                    GenericPlaybackError.ErrorType.Expired,
                    exception,
                    methodCall
                )
            )
        }

        override suspend fun onConfigurationError(exception: ConfigurationException) {
            errorProvider.addError(
                GenericPlaybackError(
                    GenericPlaybackError.ErrorType.Timeout,
                    exception,
                    methodCall
                )
            )
        }

        override suspend fun onTokenError(exception: TokenException) {
            errorProvider.addError(
                GenericPlaybackError(
                    GenericPlaybackError.ErrorType.Server,
                    exception,
                    methodCall
                )
            )
        }

        override suspend fun onActivationError(exception: ActivationException) {
            errorProvider.addError(
                GenericPlaybackError(
                    GenericPlaybackError.ErrorType.Network2,
                    exception,
                    methodCall
                )
            )
        }

        override suspend fun onServerError(exception: ServerException) {
            errorProvider.addError(
                GenericPlaybackError(
                    GenericPlaybackError.ErrorType.Drm,
                    exception,
                    methodCall
                )
            )
        }
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(AuthenticationDataServiceImpl::class.java)
    }

    /**
     * Created on first use and then shared, so every token fetch and refresh reports through the
     * same handler labelled getActiveAccountToken.
     */
    private val activeAccountTokenProvider by lazy {
        AuthenticationErrorCallback("getActiveAccountToken", errorProvider)
    }

    private val syncDataCallbackProvider by lazy {
        AuthenticationErrorCallback("syncDataCallback", errorProvider)
    }

    /**
     * These getters only return the lazy instances and add no logic of their own.
     */
    private val activeAccountTokenCallback get() = activeAccountTokenProvider

    private val syncDataCallback get() = syncDataCallbackProvider

    /**
     * Returns whatever the repository's getDeviceId returns, and any failures reported through the
     * handler are recorded under getActiveAccountToken.
     */
    suspend fun fetchActiveAccountToken() = authenticationDataService.getDeviceId(activeAccountTokenCallback)

    /**
     * A web service refused the active account's token as expired: the session service drops it
     * and renews it, so later calls carry the new one.
     */
    suspend fun refreshToken() {
        // Order matters here: the expiry notice reaches the repository before the fetch, so the
        // fetch is made only after the old token has been reported.
        authenticationDataService.onActiveAccountTokenExpired()
        fetchActiveAccountToken()
    }

    /**
     * Passes the caller's flag unchanged, together with the shared sync handler, so rights errors
     * are recorded under syncDataCallback.
     */
    suspend fun syncUserRights(forceUserRightsRefresh: Boolean) =
        authenticationDataService.refreshUserRights(syncDataCallback, forceUserRightsRefresh)

}
