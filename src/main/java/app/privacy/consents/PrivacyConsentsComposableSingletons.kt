/*
 * Keeps two composable content lambdas as fields of one object, so each is built once and reused
 * as a slot. The first draws the theme's close icon with a localized description. The second, a
 * RowScope lambda for button content, shows the save label in the theme's style.
 */
package app.privacy.consents

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import dalrera.privacy.ConsentStrings
import privacy.ui.PrivacyTheme

internal object PrivacyConsentsComposableSingletons {
    val iconLambda: @Composable () -> Unit = @Composable {
        Icon(
            painter = painterResource(PrivacyTheme.drawables.close),
            contentDescription = stringResource(ConsentStrings.iconDescription)
        )
    }
    val buttonLambda: @Composable RowScope.() -> Unit = @Composable {
        Text(
            text = stringResource(ConsentStrings.buttonText),
            style = PrivacyTheme.typography.consentsSaveButton
        )
    }
}
