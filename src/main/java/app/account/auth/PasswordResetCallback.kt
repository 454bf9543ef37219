/*
 * Callback for refreshAccount: password failures arrive as AuthenticationException, alongside
 * profile failure and success hooks.
 */
package app.account.auth

interface PasswordResetCallback {
    suspend fun onPasswordError(exception: AuthenticationException)
    suspend fun onProfileError(exception: ProfileException)
    suspend fun onSuccess()
}
