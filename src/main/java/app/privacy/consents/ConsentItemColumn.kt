/*
 * Draws the consent screen's footer block as one lazy-list item: up to two links and an optional
 * footer text, stacked in a column on a padded, themed background. Each link sends its label to
 * the view model's action log and then passes its target to the optional message listener. The
 * footer text comes from the screen state through getUiState.
 */
package app.privacy.consents

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import dalrera.privacy.ConsentStrings
import privacy.ui.Link
import privacy.ui.PrivacyMessageListener
import privacy.ui.PrivacyTheme

internal class ConsentItemColumn(
    private val policyLink: String,
    private val privacyLink: String,
    private val viewModel: PrivacyConsentsViewModel,
    private val listener: PrivacyMessageListener?,
    private val state: State<PrivacyConsentsScreenData>
) {
    /**
     * Because it extends LazyItemScope, it can only be called from inside a lazy list item's
     * content.
     */
    @Composable
    fun LazyItemScope.Content() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(PrivacyTheme.colorScheme.consentsLinksBackground)
                .padding(
                    horizontal = PrivacyTheme.dimensions.consentsFooterHorizontalPadding,
                    vertical = PrivacyTheme.dimensions.consentsFooterVerticalPadding
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // A blank link, whether empty or whitespace only, skips the whole row, so a missing
            // policy address shows no label at all.
            if (!policyLink.isBlank()) {
                // The handler logs the label text before the listener sees the link. With a null
                // listener, only the logging happens.
                Link(text = stringResource(ConsentStrings.policyLinkLabel), link = policyLink, values = PaddingValues(0.dp, 8.dp)) { link, text ->
                    viewModel.logUserAction(text)
                    listener?.onMessage(link)
                }
            }

            if (!privacyLink.isBlank()) {
                Link(text = stringResource(ConsentStrings.privacyLinkLabel), link = privacyLink, values = PaddingValues(0.dp, 8.dp)) { link, text ->
                    viewModel.logUserAction(text)
                    listener?.onMessage(link)
                }
            }

            // A null footer draws nothing, and an empty one is skipped too. A whitespace-only
            // footer still produces a Text, because this check uses isNotEmpty while the link
            // checks use isBlank.
            getUiState(state).footer?.let {
                if (it.isNotEmpty()) {
                    Text(
                        text = it,
                        color = PrivacyTheme.colorScheme.consentsFooter,
                        style = PrivacyTheme.typography.consentsFooter
                    )
                }
            }
        }
    }
}
