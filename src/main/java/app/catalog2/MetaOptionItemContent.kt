/*
 * Lazy-list item renderer for meta options: for each index it draws one option tile at a fixed
 * width, and a click on the tile passes that option to the callback.
 */
package app.catalog2

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.dalrera.android.tv.tvi.model.TviMetaOption

class MetaOptionItemContent(private val options: List<TviMetaOption>, private val width: Dp,
                                      private val onClick: (TviMetaOption) -> Unit
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val option = options[index]
        // Each item gets its own click action, which binds the shared callback to this row's
        // option.
        MetaOptionItemView(modifier = Modifier.width(width), metaOption = option,
            onClick = MetaOptionClickAction(onClick, option))
    }
}
