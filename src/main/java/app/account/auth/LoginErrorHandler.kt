/*
 * Callback that activateAccount takes: it has nine suspending failure hooks, each receiving one
 * exception type from this package, and an onSuccess hook that carries no data. It is not a
 * subtype of AccountErrorHandler.
 */
package app.account.auth

interface LoginErrorHandler {
    suspend fun onLoginError(exception: LoginException)
    suspend fun onConfigurationError(exception: ConfigurationException)
    suspend fun onAuthenticationError(exception: AuthenticationException)
    suspend fun onSessionError(exception: SessionException)
    suspend fun onProfileError(exception: ProfileException)
    suspend fun onTokenError(exception: TokenException)
    suspend fun onActivationError(exception: ActivationException)
    suspend fun onNetworkError(exception: NetworkException)
    suspend fun onServerError(exception: ServerException)
    suspend fun onSuccess()
}
