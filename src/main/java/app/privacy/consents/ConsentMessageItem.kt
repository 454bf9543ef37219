/*
 * Draws the consent screen's optional intro text as a full-width lazy-list item on a themed,
 * padded background, taking the text from the screen state through getUiState.
 */
package app.privacy.consents

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import privacy.ui.PrivacyTheme

internal class ConsentMessageItem(private val state: State<PrivacyConsentsScreenData>) {
    @Composable
    fun LazyItemScope.Content() {
        // A null intro emits nothing, not even the background. An empty string still draws the
        // padded background box, with no visible text inside it.
        getUiState(state).intro?.let {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(PrivacyTheme.colorScheme.consentsIntroBackground)
                    .padding(
                        horizontal = PrivacyTheme.dimensions.consentsIntroHorizontalPadding,
                        vertical = PrivacyTheme.dimensions.consentsIntroVerticalPadding
                    ),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    text = it,
                    color = PrivacyTheme.colorScheme.consentsIntro,
                    style = PrivacyTheme.typography.consentsIntro
                )
            }
        }
    }
}
