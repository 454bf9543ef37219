/*
 * Shows the channel list as a dialog in record-picker mode without a top bar, sized from the
 * activity's window size class. A tapped channel's internalChannel goes to the listener, and then
 * the dialog closes.
 */
package ui.picker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.ui.platform.ComposeView
import app.channels.ChannelMode
import app.channels.ChannelsScreen
import app.deeplink2.TopBarState
import app.sheet.StyledDialogFragment
import org.slf4j.LoggerFactory
import ui.theme.Gen8Theme

class RecordChannelPickerDialogFragment : StyledDialogFragment() {

	/**
	 * Set by the caller before a pick; while it is null, a tap only dismisses the dialog.
	 */
	var listener: ChannelSelectionListener? = null

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		return ComposeView(requireContext()).apply {
			setContent {
				Gen8Theme {
					ChannelsScreen(
						calculateWindowSizeClass(requireActivity()),
						ChannelMode.RECORD_PICKER,
						TopBarState.NoTopBar
					) { channel ->
						listener?.onChannelSelected(channel.internalChannel)
						dismiss()
					}
				}
			}
		}
	}

	companion object {
		private val logger = LoggerFactory.getLogger(RecordChannelPickerDialogFragment::class.java)
	}
}
