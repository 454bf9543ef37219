package app.model

/**
 * Sealed representation of an outcome which discriminates a success value from a failure value.
 */
sealed class Outcome<out R : Any?, out E : Any?> {

  /**
   * Success wrapper containing the result.
   */
  class Success<out R : Any>(val value: R) : Outcome<R, Nothing>() {

    /**
     * Returns an empty string, so the result value never appears when printed.
     */
    override fun toString(): String = ""
  }

  /**
   * Failure wrapper containing the error.
   */
  class Failure<out E : Any>(val error: E) : Outcome<Nothing, E>() {

    /**
     * Returns an empty string, so the error value never appears when printed.
     */
    override fun toString(): String = ""
  }
}
