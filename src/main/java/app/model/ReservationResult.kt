package app.model

/**
 * Simple value object describing the result of a reservation.
 */
class ReservationResult(private var success: Boolean, private var errorCode: ErrorCode? = null) {

  /**
   * Enumeration of reservation errors.
   */
  enum class ErrorCode {
    ALREADY_FREE,
    ALREADY_LOCKED,
    ALREADY_RESERVED,
    ALREADY_DONE,
    ALREADY_RESET,
    NOT_ALLOWED_FOR_THIS_USER_ID,
    NOT_ALLOWED_BY_OTHER_GROUP,
  }

  // *** PUBLIC METHODS ***

  /** Indicates whether the reservation operation succeeded. */
  fun isSuccess(): Boolean = success

  /**
   * Two results are equal only when both the success flag and the error code match.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    if (other !is ReservationResult) {
      return false
    }
    if (success != other.success) {
      return false
    }
    if (errorCode != other.errorCode) {
      return false
    }
    return true
  }

  /**
   * Agrees with equals; for example, success with a null error code gives 31 * 1 + 0 = 31.
   */
  override fun hashCode(): Int {
    var result = if (success) 1 else 0
    result = 31 * result + (errorCode?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    return ""
  }
}
