/*
 * Renders the accept button's caption as text inside a row, styled with the theme's accept-button
 * typography.
 */
package app.privacy.consents

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import privacy.ui.PrivacyTheme

internal class AcceptButtonLabel(
  private val label: String,
) {
  @Composable
  fun RowScope.Content() {
    Text(
      text = label,
      style = PrivacyTheme.typography.consentsAcceptButton,
    )
  }
}
