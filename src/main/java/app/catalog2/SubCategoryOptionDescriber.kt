/*
 * Labels each meta option of one sub-category by its index and id; for example, index 2 with id
 * abc gives 2-abc.
 */
package app.catalog2

import com.dalrera.android.tv.tvi.model.TviMetaOption
import com.dalrera.android.tv.tvi.model.TviSubCategory

internal class SubCategoryOptionDescriber(private val subCategory: TviSubCategory) : (Int) -> String {
    override fun invoke(index: Int): String {
        return "$index-${subCategory.metaOptions[index].id}";
    }

}
