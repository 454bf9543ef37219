/*
 * State of a live session on one channel, with an optional abort reason.
 */
package app.live.session

data class LiveSession(
    val channelId: String,
    val liveSessionState: LiveSessionState,
    val abortReason: LiveSessionAbortReason?
)
