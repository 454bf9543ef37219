/*
 * Wraps a cause, which may be null, as a logout failure for error handlers.
 */
package app.account.auth

class LogoutException(cause: Exception?) : Exception(cause)
