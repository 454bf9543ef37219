/*
 * Wraps a cause, which may be null, as a login failure for error handlers.
 */
package app.account.auth

class LoginException(cause: Exception?) : Exception(cause)
