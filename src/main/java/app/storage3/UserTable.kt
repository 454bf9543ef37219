package app.storage3

/**
 * Enum mapping each user table to its hyphenated database name.
 */
enum class UserTable(val dbValue: String) {
  UserProfile("user-profiles"),
  UserRights("user-rights"),
}
