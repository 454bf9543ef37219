package records

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import app.deeplink2.TopBarState
import app.state.RecordSettingsScreen
import ui.theme.Gen8Theme

/**
 * The record settings (margins) in a fragment, as FipActivity shows them under its own toolbar.
 */
class RecordSettingsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setContent {
                Gen8Theme {
                    RecordSettingsScreen(TopBarState.NoTopBar)
                }
            }
        }
    }
}
