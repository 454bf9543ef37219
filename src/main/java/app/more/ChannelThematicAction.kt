/*
 * Provides a callback that starts a live channel with its optional program and optional thematic,
 * forwarding all three unchanged.
 */
package app.more

import android.content.Context
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.ChannelThematic
import com.dalrera.android.tv.live.model.Program

fun Context.ChannelThematicHandler(): (channel: Channel, epg: Program?, thematic: ChannelThematic?) -> Unit {
    return { channel, epg, thematic ->
        startLiveChannel(channel, epg, thematic)
    }
}
