/*
 * Shows the download settings screen as a fragment: onCreateView builds a ComposeView whose
 * content is DownloadSettingsScreen inside Gen8Theme, with no top bar.
 */
package app.download.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import app.deeplink2.TopBarState
import app.storage.DownloadSettingsScreen
import org.slf4j.LoggerFactory
import ui.theme.Gen8Theme

/**
 * This is the Downloads settings screen.
 */
class DownloadSettingsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // requireContext() throws if the fragment is not attached, but onCreateView only runs
        // after attachment.
        val downloadScreenView = ComposeView(requireContext())
        downloadScreenView.setContent {
            Gen8Theme {
                DownloadSettingsScreen(TopBarState.NoTopBar)
            }
        }
        return downloadScreenView
    }

    companion object {
        private val logger = LoggerFactory.getLogger(DownloadSettingsFragment::class.java)
    }
}
