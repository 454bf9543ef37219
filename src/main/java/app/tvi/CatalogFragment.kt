/*
 * Hosts the Compose catalog screen inside a fragment and forwards its navigation callbacks to the
 * host activity. The listener is captured in onAttach and cleared in onDetach, so callbacks that
 * fire outside that window go nowhere.
 */
package app.tvi

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import app.catalog2.CatalogScreen
import app.deeplink2.TopBarState
import content.SearchListener
import ui.theme.Gen8Theme
import org.slf4j.LoggerFactory

class CatalogFragment : Fragment() {

    private var listener: SearchListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If the host does not implement SearchListener, listener stays null and both catalog
        // callbacks silently do nothing.
        if (context is SearchListener) {
            this.listener = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setContent {
                Gen8Theme {
                    // goToLive forwards the option name and channel id to onSearchSubmitted, while
                    // goToStore forwards the store id to onSearchQuery.
                    CatalogScreen(
                        screenType = TopBarState.NoTopBar,
                        goToLive = { optionName, channelEpgId ->
                            listener?.onSearchSubmitted(
                                optionName,
                                channelEpgId
                            )
                        },
                        goToStore = { storeId -> listener?.onSearchQuery(storeId) }
                    )
                }
            }
        }
    }

    override fun onDetach() {
        // Dropping the reference here stops the fragment from holding the activity after detach.
        this.listener = null
        super.onDetach()
    }

    companion object {
        private val logger = LoggerFactory.getLogger(CatalogFragment::class.java)
    }
}
