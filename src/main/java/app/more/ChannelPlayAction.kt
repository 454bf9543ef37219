/*
 * Adapts the Context's live-channel start into a callback taking a channel and an optional
 * program.
 */
package app.more

import android.content.Context
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program

fun Context.startLiveChannel(): (channel: Channel, epg: Program?) -> Unit {
    return { channel, epg ->
        startLiveChannel(channel, epg)
    }
}
