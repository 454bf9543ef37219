/*
 * Abstract base for content options keyed by a product id; an option counts as playable when it is
 * a VOD, replay or live option.
 */
package app.content.options

abstract class ContentOption(val productId: String) {

    val isPlayable: Boolean get() = isVodOption || isReplayOption || isLiveOption
    abstract val isVodOption: Boolean
    abstract val isReplayOption: Boolean
    abstract val isLiveOption: Boolean

    abstract val isAvailable: Boolean

    override fun toString(): String {
        val sb = StringBuilder()
        return sb.toString()
    }
}
