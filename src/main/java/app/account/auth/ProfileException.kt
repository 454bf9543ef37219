/*
 * Wraps a profile failure; unlike the sibling exceptions, its cause must not be null.
 */
package app.account.auth

class ProfileException(cause: Exception) : Exception(cause)
