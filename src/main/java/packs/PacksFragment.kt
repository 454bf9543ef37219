/*
 * Shows the Compose packs screen for a ContentDetails passed in the fragment arguments, sizes its
 * layout from the activity's window size class, and forwards pack clicks to the host. Build the
 * arguments with createArguments, because onCreateView reads the same key back. The host listener
 * is held only between onAttach and onDetach.
 */
package packs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import app.account.extensions.getParcelableCompat
import app.pack.model.PacksScreen
import com.dalrera.android.tv.gen8.model.ContentDetails
import content.ContentListener
import ui.theme.Gen8Theme
import org.slf4j.LoggerFactory

class PacksFragment : Fragment() {

    private var listener: ContentListener? = null

    companion object {

        private val logger = LoggerFactory.getLogger(PacksFragment::class.java)

        /**
         * The "bkp.cd" key must match the key read in onCreateView, or the screen receives null
         * details.
         */
        fun createArguments(contentDetails: ContentDetails): Bundle {
            val bundle = Bundle()
            bundle.putParcelable("bkp.cd", contentDetails)
            return bundle
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Hosts that do not implement ContentListener get no pack click callbacks.
        if (context is ContentListener) {
            this.listener = context
        }
    }

    @OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setContent {
                Gen8Theme {
                    PacksScreen(
                        windowSizeClass = calculateWindowSizeClass(activity = requireActivity()),
                        contentDetails = arguments?.getParcelableCompat("bkp.cd", ContentDetails::class.java),
                        onPackClick = { packId ->
                            listener?.onSearch(packId)
                        }
                    )
                }
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing after detach drops the activity reference held since onAttach.
        listener = null
    }
}
