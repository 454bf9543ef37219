/*
 * Shows a TviServiceAccess.Authorized entry as a ScreenInfoView whose title comes from buildTitle.
 * The settings button appears only when switchable is true and there are at least two authorized
 * account lines, and the trailing lambda hands the same Authorized to onClick.
 */
package app.ui.tvi

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.welvelia.android.gen8.core.model.TviServiceAccess.Authorized
import ui.common.ScreenInfoView

@Composable
fun TviServiceAccessAuthorizedView(
    modifier: Modifier = Modifier,
    tviServiceAccessAuthorized: Authorized,
    switchable: Boolean = true,
    onClick: (Authorized) -> Unit = {},
) {
    val title: String = tviServiceAccessAuthorized.buildTitle(LocalContext.current)

    // Is switchable, check if we have more than 1 account line
    val isSwitchable: Boolean = switchable && tviServiceAccessAuthorized.allAuthorizedAccountLines.size > 1

    ScreenInfoView(
        modifier = modifier,
        screenInfo = title,
        showSettingsButton = isSwitchable,
    ) {
        onClick(tviServiceAccessAuthorized)
    }
}
