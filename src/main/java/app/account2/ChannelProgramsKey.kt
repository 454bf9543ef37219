/*
 * Keys one channel's programs over a time window; the key joins all three fields without
 * separators.
 */
package app.account2

data class ChannelProgramsKey(val channelServiceId: String, val startDateMs: Long, val endDateMs: Long) {

    fun getKey(): String {
        return "$channelServiceId$startDateMs$endDateMs"
    }
}
