/*
 * No-argument click action bound to one sub-category, which hands that sub-category to the
 * callback each time it is invoked.
 */
package app.catalog2

import com.dalrera.android.tv.tvi.model.TviSubCategory

internal class SubCategoryClickAction(private val callback: (TviSubCategory) -> Unit,
                                       private val category: TviSubCategory) : () -> Unit {
    override fun invoke() {
        this.callback(category)
    }

}
