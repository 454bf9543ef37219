/*
 * Wraps a cause, which may be null, as a configuration failure for error handlers.
 */
package app.account.auth

class ConfigurationException(cause: Exception?) : Exception(cause)
