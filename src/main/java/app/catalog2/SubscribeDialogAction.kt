/*
 * Opens the meta option details dialog for an authorized access and one option. It attaches a
 * result callback that carries the option, context, view model and both outer callbacks, so the
 * dialog's outcomes become notifications, store selections or subscription hand-offs.
 */
package app.catalog2

import android.content.Context
import androidx.fragment.app.FragmentManager
import com.dalrera.android.tv.tvi.model.TviMetaOption
import com.welvelia.android.gen8.core.model.TviServiceAccess.Authorized
import app.tvi.dialog.MetaOptionDetailsDialog

internal class SubscribeDialogAction(private val manager: FragmentManager, private val context: Context,
                                      private val viewModel: CatalogViewModel, private val onSubscribed: (String, String) -> Unit,
                                      private val onStoreIdSelected: (String) -> Unit
) : (Authorized, TviMetaOption) -> Unit {
    override fun invoke(tviServiceAccessAuthorized: Authorized, metaOption: TviMetaOption) {
        MetaOptionDetailsDialog.newInstance(tviServiceAccessAuthorized, metaOption).also {
            val listener = SubscribeResultCallback(
                metaOption,
                context,
                viewModel,
                onSubscribed,
                onStoreIdSelected
            )
            // The listener is attached before the dialog is shown, so results the dialog reports
            // reach this callback.
            it.listener = listener
            it.show(manager, "CatalogScreen")
        }
    }
}
