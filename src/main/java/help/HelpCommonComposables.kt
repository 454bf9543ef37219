/*
 * Provides the header, body text and button building blocks shared by help screens so they keep
 * the same padding and typography. Each wraps Text or Gen8Button with fixed theme sizes, and
 * callers choose only content and optional style, alignment or enabled state.
 */
package help

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import components.Gen8Button
import ui.theme.Gen8Sizes

/**
 * Fills the full width, and enabled defaults to true so callers that never disable it can omit it.
 */
@Composable
fun HelpButton(
    label: String,
    enabled: Boolean = true,
    onClick: () -> Unit,
) = Gen8Button(
    modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = Gen8Sizes.paddingS, vertical = Gen8Sizes.paddingXs),
    text = label,
    onClick = onClick,
    enabled = enabled
)

@Composable
fun HelpDescription(
    description: String,
    textAlign: TextAlign = TextAlign.Justify,
) = Text(
    text = description,
    modifier = Modifier.padding(horizontal = Gen8Sizes.paddingS, vertical = 12.dp),
    style = MaterialTheme.typography.bodyMedium,
    textAlign = textAlign
)

/**
 * The style parameter lets section labels pass a smaller style such as labelLarge.
 */
@Composable
fun HelpHeader(
    title: String,
    style: TextStyle = MaterialTheme.typography.titleSmall,
    ) = Text(
    text = title,
    modifier = Modifier
        .fillMaxWidth()
        .padding(
            start = Gen8Sizes.spacingS,
            top = 18.dp,
            end = Gen8Sizes.spacingS,
            bottom = Gen8Sizes.itemSpacing
        ),
    style = style
)
