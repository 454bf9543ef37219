/*
 * Callback that login reports through. It has AccountErrorHandler's failure hooks except the
 * subscription one, and adds a logout failure hook and onSuccess. It does not extend
 * AccountErrorHandler, so an implementation of one cannot be passed where the other is expected.
 */
package app.account.auth

interface PasswordErrorHandler {
    suspend fun onAuthenticationError(exception: AuthenticationException)
    suspend fun onProfileError(exception: ProfileException)
    suspend fun onLoginError(exception: LoginException)
    suspend fun onNetworkError(exception: NetworkException)
    suspend fun onSessionError(exception: SessionException)
    suspend fun onConfigurationError(exception: ConfigurationException)
    suspend fun onTokenError(exception: TokenException)
    suspend fun onActivationError(exception: ActivationException)
    suspend fun onServerError(exception: ServerException)
    suspend fun onLogoutError(exception: LogoutException)
    suspend fun onSuccess()
}
