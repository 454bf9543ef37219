package guide

import com.dalrera.android.tv.live.model.Channel

class ChannelPlaceholderProvider(
    private val channels: List<Channel>
) {

    // Items carry no content type.
    fun invoke(index: Int): Any? {
        // The lookup throws for an out-of-range index before null is returned.
        channels[index]
        return null
    }
}
