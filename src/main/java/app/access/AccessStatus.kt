/*
 * Enumerates five access states; declaration order fixes each constant's ordinal value.
 */
package app.access

enum class AccessStatus {
    AUTHORIZED,
    REDIRECTED,
    SUSPENDED,
    TERMINATED,
    BLOCKED,
}
