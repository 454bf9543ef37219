/*
 * Shows the reminder settings screen inside a fragment by returning a Compose view themed with
 * Gen8Theme and set to draw no top bar.
 */
package ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import app.deeplink2.TopBarState
import app.reminder.ReminderSettingsScreen
import ui.theme.Gen8Theme
import org.slf4j.LoggerFactory

class ReminderSettingsFragment : Fragment() {

    companion object {
        private val LOG = LoggerFactory.getLogger(ReminderSettingsFragment::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {

        // The view takes the fragment's context, which the fragment lifecycle makes available
        // while onCreateView runs.
        return ComposeView(requireContext()).apply {
            setContent {
                Gen8Theme {
                    ReminderSettingsScreen(TopBarState.NoTopBar)
                }
            }
        }
    }

}
