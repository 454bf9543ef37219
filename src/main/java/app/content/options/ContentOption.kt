package app.content.options

abstract class ContentOption(val productId: String) {

    /**
     * Playable when any of the three kinds applies; isAvailable is a separate check.
     */
    fun isPlayable(): Boolean = isVodOption() || isReplayOption() || isLiveOption()
    abstract fun isVodOption(): Boolean
    abstract fun isReplayOption(): Boolean
    abstract fun isLiveOption(): Boolean

    abstract fun isAvailable(): Boolean

    override fun toString(): String {
        val sb = StringBuilder()
        return sb.toString()
    }
}
