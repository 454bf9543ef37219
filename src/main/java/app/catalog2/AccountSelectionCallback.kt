/*
 * Line-selection listener that ignores which account and line were picked and just reloads the
 * catalog through the view model with the stored context.
 */
package app.catalog2

import android.content.Context
import com.dalrera.android.tv.authent.model.AccountData
import com.dalrera.android.tv.authent.model.AccountLine
import app.tvi.dialog.SelectLineListener

class AccountSelectionCallback internal constructor(private val viewModel: CatalogViewModel, private val context: Context) :
    SelectLineListener {
    override fun onSelected(accountData: AccountData, accountLine: AccountLine) {
        viewModel.loadCatalog(context)
    }
}
