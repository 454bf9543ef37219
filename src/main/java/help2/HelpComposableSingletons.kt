/*
 * Holds two composable lambdas. previewContent draws HelpCastScreen without a top bar, and
 * screenContent wraps that lambda in Gen8Theme for HelpCastFragment.
 */
package help2

import androidx.compose.runtime.Composable
import app.deeplink2.TopBarState
import help.HelpCastScreen
import ui.theme.Gen8Theme

internal object HelpComposableSingletons {
    val previewContent: @Composable () -> Unit =
        @Composable {
            HelpCastScreen(TopBarState.NoTopBar)
        }
    val screenContent: @Composable () -> Unit =
        @Composable {
            Gen8Theme {
                HelpComposableSingletons.previewContent()
            }
        }
}
