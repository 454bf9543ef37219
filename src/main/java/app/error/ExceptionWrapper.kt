/*
 * Wraps an exception as its cause; only this module can construct one.
 */
package app.error

class ExceptionWrapper internal constructor(exception: Exception) : Exception(exception)
