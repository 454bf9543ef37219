/*
 * Shows RecordsScreen in a ComposeView and mirrors the actions that screen reports into the host
 * activity's options menu. The screen pushes its current ScreenAction list through onMenuItems,
 * and the fragment stores it and shows only the add, delete and cancel items whose action type is
 * present. Menu selections flow back, running the onClick of the first action of the matching
 * type. Record and settings clicks go to the activity only when it implements
 * RecordActionListener.
 */
package recordui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import app.deeplink2.ScreenAction
import app.deeplink2.TopBarState
import app.glide.Ids
import app.records.screen.RecordsScreen
import content.RecordActionListener
import ui.theme.Gen8Theme
import org.slf4j.LoggerFactory

class RecordFragment : Fragment() {
    /**
     * These menu items stay null until onPrepareMenu looks them up, so updateMenuVisibility
     * changes nothing before then, and the lookup repeats each time the menu is prepared.
     */
    private var addItem: MenuItem? = null
    private var deleteItem: MenuItem? = null
    private var cancelItem: MenuItem? = null
    private var listener: RecordActionListener? = null
    /**
     * Latest actions from the screen; while empty, every menu item found is hidden, and a
     * selection finds no action to run.
     */
    private var items: List<ScreenAction> = emptyList()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is set only when the hosting activity implements the interface; otherwise
        // it stays null and the record callbacks do nothing.
        if (context is RecordActionListener) {
            listener = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                Gen8Theme {
                    // A record click is forwarded as onRecordDelete, and each onMenuItems call
                    // replaces items and refreshes visibility at once, without waiting for the
                    // menu to be prepared again.
                    RecordsScreen(
                        screenType = TopBarState.NoTopBar,
                        onRecordClick = { record ->
                            listener?.onRecordDelete(record)
                        },
                        onRecordSettingsClick = { listener?.onRecordClear() },
                        onMenuItems = { actions ->
                            items = actions
                            updateMenuVisibility()
                        }
                    )
                }
            }
        }
    }

    override fun onDetach() {
        // Cleared on detach so the callbacks stop reaching the activity after the fragment leaves
        // it.
        listener = null
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupMenu()
    }

    /**
     * The provider is bound to viewLifecycleOwner at RESUMED, so it is added once the view is
     * resumed and removed when the view falls below that state. onCreateMenu adds nothing, so
     * findItem returns null unless the menu already holds items with these ids.
     */
    private fun setupMenu() {
        (requireActivity() as MenuHost).addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                return when (menuItem.itemId) {
                    Ids.menuDelete -> {
                        // Returns true even when no DELETE action exists, so the selection counts
                        // as handled either way; the add and cancel branches behave the same.
                        items.firstOrNull { it.type == ScreenAction.ActionType.DELETE }?.onClick?.invoke()
                        true
                    }
                    Ids.menuAdd -> {
                        items.firstOrNull { it.type == ScreenAction.ActionType.ADD }?.onClick?.invoke()
                        true
                    }
                    Ids.menuCancel -> {
                        items.firstOrNull { it.type == ScreenAction.ActionType.CANCEL }?.onClick?.invoke()
                        true
                    }
                    else -> false
                }
            }

            override fun onPrepareMenu(menu: Menu) {
                addItem = menu.findItem(Ids.menuAdd)
                deleteItem = menu.findItem(Ids.menuDelete)
                cancelItem = menu.findItem(Ids.menuCancel)
                updateMenuVisibility()
            }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    private fun updateMenuVisibility() {
        deleteItem?.isVisible = items.any { it.type == ScreenAction.ActionType.DELETE }
        cancelItem?.isVisible = items.any { it.type == ScreenAction.ActionType.CANCEL }
        addItem?.isVisible = items.any { it.type == ScreenAction.ActionType.ADD }
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(RecordFragment::class.java)
    }
}
