/*
 * Video classes mapped to integer codes, with AD as 0 and OTHER as 1.
 */
package app.playback2

enum class VideoType(private val value: Int) {
    AD(0),
    OTHER(1);

    fun getValue() = this.value
}
