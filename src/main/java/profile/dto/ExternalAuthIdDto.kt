/*
 * Holds one external authentication id with its state and session-required flag.
 */
package profile.dto

data class ExternalAuthIdDto (
    val id : String,
    val state: String,
    val sessionRequired: Boolean
)
