/*
 * Callback that receives the Channel chosen in a picker.
 */
package ui.picker

import com.dalrera.android.tv.live.model.Channel

interface ChannelSelectionListener {
	fun onChannelSelected(channel: Channel)
}
