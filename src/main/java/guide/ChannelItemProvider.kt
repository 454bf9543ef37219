/*
 * Produces a lazy-list item key by applying the supplied key function to an index and the channel
 * at that index.
 */
package guide

import com.dalrera.android.tv.live.model.Channel

class ChannelItemProvider(
    private val key: (Int, Channel) -> Any,
    private val channels: List<Channel>
) {

    fun invoke(index: Int): Any {
        return key(index, channels[index])
    }
}
