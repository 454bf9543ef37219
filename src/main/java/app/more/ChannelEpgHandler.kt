/*
 * Forwards an option name and a channel EPG id, taken as a two-string function, to openFipByIds on
 * the held context.
 */
package app.more

import android.content.Context

private class ChannelEpgHandler(private val context: Context) : (String, String) -> Unit {

    override fun invoke(optionName: String, channelEpgId: String) {
        context.openFipByIds(
            optionName = optionName,
            channelEpgId = channelEpgId
        )
    }
}
