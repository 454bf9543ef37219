/*
 * Function object that yields a sub-category's code as an untyped value.
 */
package app.catalog2

import com.dalrera.android.tv.tvi.model.TviSubCategory

internal object SubCategoryNameMapper : (TviSubCategory) -> Any? {
    override fun invoke(subCategory: TviSubCategory): Any? {
        return subCategory.code
    }

}
