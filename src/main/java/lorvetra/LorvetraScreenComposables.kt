/*
 * Holds a lazy grid item lambda that shows only a loading indicator.
 */
package lorvetra

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import components.LoadingIndicator

object LorvetraScreenComposables {

    val lorvetraItemLambda: @Composable LazyGridItemScope.() -> Unit = {
        LoadingIndicator()
    }
}
