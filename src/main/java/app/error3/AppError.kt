/*
 * Sealed set of error results: the singleton objects carry no data, while the data classes carry
 * context.
 */
package app.error3

sealed class AppError {
  object UnknownError : AppError()

  object Throttled : AppError()

  data class EmptyError(val message: String): AppError()

  data class BadParameterError(
    val osName: String?,
    val applicationId: String?,
    val deviceId: String?
  ) : AppError()
}
