/*
 * Open holder pairing a session token with a profile id.
 */
package channel.dto

open class ProfileSession
  constructor(val token: String, val profileId: String) {

  // Printing an instance yields an empty string, showing neither field.
  override fun toString(): String = ""
}
