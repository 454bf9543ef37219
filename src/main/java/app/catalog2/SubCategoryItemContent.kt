package app.catalog2

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.dalrera.android.tv.tvi.model.TviSubCategory
import ui.common.RailEdito

/**
 * Draws one sub-category tile; index must be valid in subCategories.
 */
class SubCategoryItemContent(private val subCategories: List<TviSubCategory>, private val width: Dp,
                                       private val onClick: (TviSubCategory) -> Unit) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val category = subCategories[index]
        // isSelected is always false here, so no tile shows a selected state.
        RailEdito.Content(modifier = Modifier.width(width), label = category.label, imgUrl = category.picUrl,
            isSelected = false, onClickAction = SubCategoryClickAction(onClick, category))
    }
}
