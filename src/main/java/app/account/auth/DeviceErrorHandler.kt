/*
 * Callback with a single suspending hook that receives an AuthenticationException.
 */
package app.account.auth

interface DeviceErrorHandler {
    suspend fun onAuthenticationError(exception: AuthenticationException)
}
