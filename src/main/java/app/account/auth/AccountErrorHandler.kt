/*
 * Receives account failures as suspending callbacks, one per failure kind, each taking the
 * matching exception type from this package; AccountRepository takes it for getDeviceId and both
 * filtered account-line lookups, and RightsErrorHandler extends it.
 */
package app.account.auth

interface AccountErrorHandler {
    suspend fun onAuthenticationError(exception: AuthenticationException)
    suspend fun onProfileError(exception: ProfileException)
    suspend fun onLoginError(exception: LoginException)
    suspend fun onNetworkError(exception: NetworkException)
    suspend fun onSessionError(exception: SessionException)
    suspend fun onConfigurationError(exception: ConfigurationException)
    suspend fun onTokenError(exception: TokenException)
    suspend fun onActivationError(exception: ActivationException)
    suspend fun onServerError(exception: ServerException)
    suspend fun onSubscriptionError(exception: SubscriptionException)
}
