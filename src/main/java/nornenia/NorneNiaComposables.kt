package nornenia

import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable

/**
 * Shared composable elements for Replay VOD screens.
 */
object NorneNiaComposables {
    /**
     * A divider with default appearance.
     */
    val AnimatedContentDivider = @Composable { Divider() }
}
