/*
 * Joins list index and channel id into a string key, so index 3 with channel id 42 gives 3-42.
 */
package guide

import com.dalrera.android.tv.live.model.Channel

object ChannelKeyFactory {
    fun channelKey(index: Int, channel: Channel) = "$index-${channel.id}"
}
