/*
 * Opens the line-selection dialog for an authorized service access, filled with its account data,
 * every authorized line and the current line.
 */
package app.catalog2

import android.content.Context
import androidx.fragment.app.FragmentManager
import com.welvelia.android.gen8.core.model.TviServiceAccess.Authorized
import app.tvi.dialog.SelectLineDialogFragment

internal class AccountDialogAction(private val manager: FragmentManager, private val viewModel: CatalogViewModel,
                                    private val context: Context) : (Authorized) -> Unit {
    override fun invoke(tviServiceAccessAuthorized: Authorized) {
        SelectLineDialogFragment.newInstance(
            tviServiceAccessAuthorized.accountData,
            tviServiceAccessAuthorized.allAuthorizedAccountLines,
            tviServiceAccessAuthorized.selectedAccountLine
        ).also {
            // The listener is attached before the dialog is shown, and picking a line then reloads
            // the catalog through the view model.
            it.listener = AccountSelectionCallback(viewModel, context)
            it.show(manager, "CatalogScreen")
        }
    }
}
