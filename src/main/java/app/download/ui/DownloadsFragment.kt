/*
 * Hosts the Compose download list and links it to the activity's options menu. onAttach keeps the
 * host as DownloadCallback when it implements it, and the screen's clicks are forwarded there. The
 * screen also reports its current ScreenAction list, which is stored in items. The menu provider
 * registered in onViewCreated caches the delete and cancel items, shows each only when a matching
 * action exists, and runs that action's onClick when chosen.
 */
package app.download.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import app.deeplink2.ScreenAction
import app.deeplink2.TopBarState
import app.download2.DownloadScreen
import app.glide.Ids
import org.slf4j.LoggerFactory
import ui.theme.Gen8Theme

/**
 * This is the Download List fragment.
 */
class DownloadsFragment : Fragment() {

    /**
     * Stays null when the host does not implement DownloadCallback, and then both screen clicks do
     * nothing.
     */
    private var listener: DownloadCallback? = null

    /**
     * Filled in onPrepareMenu and null until then, so updateMenuVisibility uses safe calls.
     */
    private var deleteMenuItem: MenuItem? = null
    private var cancelMenuItem: MenuItem? = null

    /**
     * Latest actions from the screen; it drives both menu visibility and menu selection.
     */
    private var items : List<ScreenAction> = emptyList()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is DownloadCallback) {
            listener = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val downloadScreenView = ComposeView(requireContext())
        downloadScreenView.setContent {
            Gen8Theme {
                val activity = requireActivity()
                DownloadScreen(
                    calculateWindowSizeClass(activity),
                    TopBarState.NoTopBar,
                    onDownloadClick = { download ->
                        listener?.onDownloadChanged(download)
                    },
                    onDownloadSettingsClick = {
                        listener?.onRefresh()
                    },
                )
                    { actions -> items = actions
                        // If the menu has not been prepared yet, the cached items are null and
                        // nothing changes; onPrepareMenu applies the visibility later.
                        updateMenuVisibility()
                    }
            }
        }
        return downloadScreenView
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so the fragment holds no reference to a detached activity.
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Called here because viewLifecycleOwner exists only once the view is created. With
        // RESUMED, the provider takes part only while the view is resumed and is removed when the
        // view is destroyed.
        setupMenuProvider()
    }

    private fun setupMenuProvider() {
        (requireActivity() as MenuHost).addMenuProvider(object : MenuProvider {
            // Adds no items; onPrepareMenu only looks up Ids.delete and Ids.cancel, and findItem
            // returns null when they are absent.
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
            }
            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                return when (menuItem.itemId) {
                    Ids.delete -> {
                        // The click counts as handled (true) even when no DELETE action is
                        // present.
                        items.firstOrNull { it.type == ScreenAction.ActionType.DELETE }?.onClick?.let { it() }
                        true
                    }
                    Ids.cancel -> {
                        items.firstOrNull { it.type == ScreenAction.ActionType.CANCEL }?.onClick?.let { it() }
                        true
                    }
                    else -> false
                }
            }
            override fun onPrepareMenu(menu: Menu) {
                deleteMenuItem = menu.findItem(Ids.delete)
                cancelMenuItem = menu.findItem(Ids.cancel)
                updateMenuVisibility()
            }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    private fun updateMenuVisibility() {
        // Example: if items holds only a CANCEL action, delete is hidden and cancel is shown; an
        // empty list hides both.
        deleteMenuItem?.isVisible = items.any { it.type == ScreenAction.ActionType.DELETE}
        cancelMenuItem?.isVisible = items.any { it.type == ScreenAction.ActionType.CANCEL}
    }

    companion object {
        private var logger = LoggerFactory.getLogger(DownloadsFragment::class.java)
    }
}
