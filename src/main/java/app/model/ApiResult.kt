/*
 * Defines an open result type whose base holds an optional exception, with subclasses for network
 * failures (exception required), HTTP failures (status code only) and typed appError or wsError
 * payloads.
 */
package app.model

/**
 * Result hierarchy carrying an optional exception.
 */
open class ApiResult<out T>(public val exception: Exception? = null) {

  override fun toString(): String = ""

  class NetworkError(exception: Exception) : ApiResult<Nothing>(exception) {

    override fun toString(): String = ""
  }

  /**
   * HttpError always passes null to the base, so its exception is never set.
   */
  class HttpError(val responseCode: Int) : ApiResult<Nothing>(null) {

    override fun toString(): String = ""
  }

  class AppError<T : Any>(val appError: T, exception: Exception? = null) :
      ApiResult<T>(exception) {

    override fun toString(): String = ""
  }

  class WsError<T : Any>(val wsError: T, exception: Exception? = null) :
      ApiResult<T>(exception) {

    override fun toString(): String = ""
  }
}
