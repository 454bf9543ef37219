/*
 * Shows a single help entry inside a fragment. Callers build the fragment's arguments with
 * createArguments. onCreateView reads the key back and passes it to HelpEntryScreen inside
 * Gen8Theme, and any URL the screen reports opens in a custom tab.
 */
package help2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import app.activityhelper.ActivityHelper
import app.deeplink2.TopBarState
import help.HelpEntryScreen
import ui.theme.Gen8Theme
import org.slf4j.LoggerFactory

class HelpDetailsFragment : Fragment() {

    companion object {
        private val logger = LoggerFactory.getLogger(HelpDetailsFragment::class.java)

        private const val B_ENTRY_KEY = "bks_entry_key"

        fun createArguments(key: String) =
            Bundle().apply {
                putString(B_ENTRY_KEY, key)
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = ComposeView(requireContext())
        view.setContent {
            Gen8Theme {
                // A fragment created without createArguments has no key, so the screen receives an
                // empty string instead of null.
                val entryKey = arguments?.getString(B_ENTRY_KEY) ?: ""
                HelpEntryScreen(
                    entryKey,
                    TopBarState.NoTopBar,
                ) { url ->
                    ActivityHelper.openCustomTab(requireActivity(), url)
                }
            }
        }
        return view
    }
}
