/*
 * Callback with logout, authentication and profile failure hooks plus an argument-less onSuccess.
 */
package app.account.auth

interface LogoutErrorHandler {
    suspend fun onLogoutError(exception: LogoutException)
    suspend fun onAuthenticationError(exception: AuthenticationException)
    suspend fun onProfileError(exception: ProfileException)
    suspend fun onSuccess()
}
