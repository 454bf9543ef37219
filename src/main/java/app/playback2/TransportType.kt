/*
 * Stream transport protocols, where getValue returns the same uppercase name string.
 */
package app.playback2

enum class TransportType(private val value: String) {
    DASH("DASH"),
    HLS("HLS"),
    RTP("RTP");

    fun getValue() = this.value
}
