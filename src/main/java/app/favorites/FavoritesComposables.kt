/*
 * Exposes a lazy-grid item lambda that renders FavoritesScreenUi.Content inside a grid cell scope.
 */
package app.favorites

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import components.FavoritesScreenUi

object FavoritesComposables {

    val itemContent: @Composable LazyGridItemScope.() -> Unit = {
        FavoritesScreenUi.Content()
    }
}
