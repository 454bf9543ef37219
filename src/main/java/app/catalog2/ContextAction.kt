/*
 * No-argument action that reloads the catalog with the captured context each time it runs.
 */
package app.catalog2

import android.content.Context

internal class ContextAction(private val viewModel: CatalogViewModel, private val context: Context) : () -> Unit {
    override fun invoke() {
        viewModel.loadCatalog(context)
    }
}
