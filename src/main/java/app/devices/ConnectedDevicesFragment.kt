/*
 * Hosts the connected-devices Compose screen in a fragment and passes it a header resource id read
 * from the arguments that newArguments builds under the same key.
 */
package app.devices

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import app.deeplink2.TopBarState
import devices.ConnectedDevicesScreen
import ui.theme.Gen8Theme
import org.slf4j.LoggerFactory

class ConnectedDevicesFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setContent {
                Gen8Theme {
                    // A null arguments bundle or an absent key gives 0 as the header id, and the
                    // top bar is always NoTopBar.
                    ConnectedDevicesScreen(
                        headerResId = arguments?.getInt(_MESSAGE_ID) ?: 0,
                        screenType = TopBarState.NoTopBar,
                    )
                }
            }
        }
    }

    companion object Args {
        private var logger = LoggerFactory.getLogger(ConnectedDevicesFragment::class.java)

        /**
         * The same key is used to write in newArguments and to read in onCreateView, so changing
         * it in one place breaks delivery of the id.
         */
        internal const val _MESSAGE_ID = "cdf.bkm.ri"

        fun newArguments(messageId: Int): Bundle =
            Bundle().apply { putInt(_MESSAGE_ID, messageId) }
    }
}
