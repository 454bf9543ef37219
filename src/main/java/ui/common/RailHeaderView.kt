/*
 * Draws the header above a rail of content. When the content is loaded and the header is
 * clickable, it draws a tappable row with the title and a trailing icon. Otherwise it draws a
 * single line of text, which while loading is a placeholder string drawn at 40% width with
 * placeholder styling. Both branches use the same horizontal padding from the theme dimens and the
 * titleSmall typography.
 */
package ui.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import app.extension.gen8Placeholder
import app.glide.Drawables
import app.glide.StringResources

import ui.theme.Gen8Sizes
import ui.theme.Gen8ThemeValues

/**
 * The loading state takes precedence: while isPlaceholder is true the header is drawn as plain
 * text and onClick is never attached, even if isClickable is true.
 */
@Composable
fun RailHeaderView(title: String, isPlaceholder: Boolean, isClickable: Boolean, onClick: () -> Unit) {
    if (!isPlaceholder && isClickable) {
        Row(
            modifier = Modifier
                .clickable(onClick = onClick)
                .padding(horizontal = Gen8ThemeValues.dimens.compactWidthBreakpoint),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Vertical padding sits on the text here so the row's height follows the text, while
            // the icon is centred against it.
            Text(
                modifier = Modifier.padding(vertical = Gen8Sizes.paddingXs),
                text = title,
                style = MaterialTheme.typography.titleSmall,
            )
            // The icon has no content description, so accessibility services announce only the
            // title; its tint follows the theme's onBackground colour.
            Icon(
                modifier = Modifier.padding(start = Gen8Sizes.paddingXs),
                painter = painterResource(Drawables.rail_header_icon),
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onBackground
            )
        }
    } else {
        // Plain title; while loading, a narrower placeholder text is shown instead
        Text(
            modifier = Modifier
                .padding(
                    horizontal = Gen8ThemeValues.dimens.compactWidthBreakpoint,
                    vertical = Gen8Sizes.paddingXs
                )
                .fillMaxWidth(if (isPlaceholder) 0.4f else 1.0f)
                .gen8Placeholder(isPlaceholder),
            text = if (isPlaceholder) stringResource(StringResources.rail_header_placeholder) else title,
            style = MaterialTheme.typography.titleSmall,
        )

    }
}
