/*
 * Wraps a cause, which may be null, as a device failure exception.
 */
package app.account.auth

class DeviceException(cause: Exception?) : Exception(cause)
