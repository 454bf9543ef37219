/*
 * Fixed set of live-session error codes, plus NULL and UNKNOWN constants.
 */
package app.model.livesession

enum class LiveSessionErrorCode {
    GSL001, GSL002, GSL003, GSL004, GSL005, GSL006, GSL099, NULL, UNKNOWN
}
