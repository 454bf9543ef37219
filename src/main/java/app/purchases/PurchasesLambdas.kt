/*
 * Holds a reusable lazy-grid item lambda that renders FavoritesScreenUi in each cell.
 */
package app.purchases

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import components.FavoritesScreenUi

object PurchasesLambdas {

    internal val itemLambda: @Composable LazyGridItemScope.() -> Unit = {
        FavoritesScreenUi()
    }
}
