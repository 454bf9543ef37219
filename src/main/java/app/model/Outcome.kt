package app.model

/**
 * Sealed representation of an outcome which discriminates a success value from a failure value.
 */
sealed class Outcome<R : Any?, E : Any?> {

  /**
   * Success wrapper containing the result.
   */
  class Success<R : Any>(val result: R) : Outcome<R, Nothing>() {

    /**
     * Returns an empty string, so the result value never appears when printed.
     */
    override fun toString(): String = ""
  }

  /**
   * Failure wrapper containing the error.
   */
  class Failure<E : Any>(val error: E) : Outcome<Nothing, E>() {

    /**
     * Returns an empty string, so the error value never appears when printed.
     */
    override fun toString(): String = ""
  }
}
