/*
 * Wraps a cause, which may be null, as an activation failure for error handlers.
 */
package app.account.auth

class ActivationException(cause: Exception?) : Exception(cause)
