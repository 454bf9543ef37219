/*
 * Two cache policy values for user rights, with no behaviour attached here.
 */
package app.auth2

enum class UserRightsCachePolicy {
    RMCSPORT,
    ALWAYS
}
