/*
 * Wraps a cause, which may be null, as an authentication failure for error handlers.
 */
package app.account.auth

class AuthenticationException(cause: Exception?) : Exception(cause)
