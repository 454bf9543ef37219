/*
 * Connection states a live session can be in.
 */
package app.live.session

enum class LiveSessionState {
    CONNECTING, CONNECTED, ABORTED, STOPPED
}
