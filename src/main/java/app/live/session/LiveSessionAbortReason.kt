/*
 * Why a live session ended; only the multiple-device case carries data, a wait delay in
 * milliseconds and the connected devices.
 */
package app.live.session

sealed class LiveSessionAbortReason {
    object Idle : LiveSessionAbortReason()
    object Stopped : LiveSessionAbortReason()
    object Cancelled : LiveSessionAbortReason()
    data class MultipleConnectedDevice(val waitingDelayMs: Long,  val devices : List<LiveSessionDevice>) : LiveSessionAbortReason()
    object Disconnected : LiveSessionAbortReason()
    object Failed : LiveSessionAbortReason()
}
