/*
 * Holds one shared composable lambda that renders UnsubscribeView as a lazy grid item.
 */
package selriria

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

internal object ComposableSingletons {
    val subscribedOptionItemLambda: @Composable LazyGridItemScope.() -> Unit = {
        UnsubscribeView()
    }
}
