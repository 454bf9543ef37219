/*
 * Callback that passes whichever sub-category it receives to the view model's selectCategory.
 */
package app.catalog2

import com.dalrera.android.tv.tvi.model.TviSubCategory

internal class SubCategorySelectAction(private val viewModel: CatalogViewModel) : (TviSubCategory) -> Unit {
    override fun invoke(category: TviSubCategory) {
        viewModel.selectCategory(category)
    }
}
