package app.storage3

/**
 * Enum giving the lowercase database text for success and failure.
 */
enum class UpdateStatus(val dbValue: String) {
  Success("success"),
  Failure("failure"),
}
