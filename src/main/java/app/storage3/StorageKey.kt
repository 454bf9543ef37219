package app.storage3

/**
 * Enum pairing each storage key with the string written to the database.
 */
enum class StorageKey(val dbValue: String) {
  CasToken("cas_token"),
  AuthenticateToken("heimdall_token"),
  UserRights("user_rights"),
  UserProfile("user_profile"),
  Gen8Profiles("gen8_profiles"),
}
