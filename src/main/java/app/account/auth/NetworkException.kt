/*
 * Wraps a cause, which may be null, as a network failure for error handlers.
 */
package app.account.auth

class NetworkException(cause: Exception?) : Exception(cause)
