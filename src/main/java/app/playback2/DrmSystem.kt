/*
 * DRM systems, each carrying a short code string returned by getValue.
 */
package app.playback2

enum class DrmSystem(private val value: String) {
    WIDEVINE("WV"),
    PLAYREADY("PR"),
    WIDEVINE_CAS("WCAS"),
    CLEAR("CLEAR");

    fun getValue() = this.value
}
