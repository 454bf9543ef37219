/*
 * Media kinds, each mapped to a lowercase string code through getValue.
 */
package app.playback2

enum class MediaType(private val value: String) {
    LIVE("live"),
    VOD("vod"),
    SVOD("svod"),
    REPLAY("replay"),
    EST("est"),
    NPVR("npvr"),
    RADIO("radio");

    fun getValue() = this.value
}
