/*
 * Hosts the channels screen in favorites mode inside a fragment by returning a Compose view
 * instead of inflating a layout. The content is wrapped in Gen8Theme, given the window size class
 * of the hosting activity and told to show no top bar.
 */
package ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import app.channels.ChannelMode
import app.channels.ChannelsScreen
import app.deeplink2.TopBarState
import ui.theme.Gen8Theme
import org.slf4j.LoggerFactory

class FavoriteChannelsFragment : Fragment() {

    companion object {
        private val LOG = LoggerFactory.getLogger(FavoriteChannelsFragment::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {

        // requireContext throws when the fragment is not attached, which does not happen during
        // onCreateView.
        return ComposeView(requireContext()).apply {
            setContent {
                Gen8Theme {
                    // Read inside composition, so the screen recomposes with a new size class when
                    // the activity window changes size.
                    val sizeClass = calculateWindowSizeClass(activity = requireActivity())
                    ChannelsScreen(
                        windowSizeClass = sizeClass,
                        mode = ChannelMode.FAVORITES,
                        screenType = TopBarState.NoTopBar,
                    )
                }
            }
        }
    }

}
