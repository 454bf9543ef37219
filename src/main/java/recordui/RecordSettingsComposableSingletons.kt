/*
 * Holds fixed composable lambdas that draw the record settings screen without a top bar inside
 * Gen8Theme.
 */
package recordui

import androidx.compose.runtime.Composable
import app.deeplink2.TopBarState
import app.state.RecordSettingsScreen
import ui.theme.Gen8Theme

object RecordSettingsComposableSingletons {
    val lambda1: @Composable () -> Unit = { RecordSettingsScreen(TopBarState.NoTopBar) }
    val lambda2: @Composable () -> Unit = { Gen8Theme { lambda1() } }
}
