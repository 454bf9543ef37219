package recordui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.deeplink2.TopBarState
import app.records.screen.RecordsScreen
import app.state.RecordSettingsScreen

/**
 * The records on a wide screen: the list of records in the first pane and the record settings
 * (default margins, quota) in the second one.
 */
@Composable
fun RecordDoublePaneScreen() {
    Row {
        Box(modifier = Modifier.weight(1f).fillMaxHeight()) {
            RecordsScreen(screenType = TopBarState.NoTopBar, onRecordClick = {}, onRecordSettingsClick = {})
        }
        Box(modifier = Modifier.weight(1f).fillMaxHeight()) {
            RecordSettingsScreen(TopBarState.NoTopBar)
        }
    }
}
