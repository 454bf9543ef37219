/*
 * Lazy-list item renderer for catalog rails: each index picks its rail and draws it at the shared
 * width, passing both click callbacks through unchanged.
 */
package app.catalog2

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

class RailItemContent(private val rails: List<Catalog.Rail>, private val width: Dp,
                                private val onItemClick: (Any?) -> Any?,
                                private val onRailClick: (Any?) -> Any?
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // An index outside the rails list throws, so the list's item count must match rails.size.
        val rail = rails[index]
        CatalogRailView(
            rail = rail,
            width = width,
            onItemClick = onItemClick,
            onRailClick = onRailClick
        )
    }

}
