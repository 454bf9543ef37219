/*
 * Holds the search UI's composable lambdas: a hint text, two clear icons, a favorites grid item
 * and a centered info message item. As properties of an object, each lambda is created once and
 * the same instance is handed out on every use.
 */
package search

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextAlign
import app.glide.StringResources
import components.FavoritesScreenUi
import ui.theme.Gen8Sizes

object SearchComposables {

    /**
     * Shows the search hint in bodyMedium type, recolored to the theme's tertiary color.
     */
    val lambda1: @Composable() () -> Unit = {
        Text(
            stringResource(StringResources.searchHint),
            style = MaterialTheme.typography.bodyMedium.copy(
                color = MaterialTheme.colorScheme.tertiary
            )
        )
    }

    /**
     * Uses the same Clear icon as lambda5 but a different content description,
     * clearSearchContentDescription.
     */
    val lambda2: @Composable() () -> Unit = {
        Icon(
            Icons.Outlined.Clear,
            stringResource(StringResources.clearSearchContentDescription)
        )
    }

    /**
     * Its LazyGridItemScope receiver means it can only be used as a lazy grid item; it just draws
     * FavoritesScreenUi.Content.
     */
    val lambda3: @Composable() LazyGridItemScope.() -> Unit = {
        FavoritesScreenUi.Content()
    }

    /**
     * Its LazyItemScope receiver makes it a lazy list item: full width, padded by paddingXs, with
     * small italic tertiary text centered.
     */
    val lambda4: @Composable() LazyItemScope.() -> Unit = {
        Text(
            stringResource(StringResources.searchInfoMessage),
            modifier = Modifier
                .fillMaxWidth()
                .padding(Gen8Sizes.instance.paddingXs),
            style = MaterialTheme.typography.bodySmall.copy(
                color = MaterialTheme.colorScheme.tertiary,
                fontStyle = FontStyle.Italic
            ),
            textAlign = TextAlign.Center
        )
    }

    /**
     * Same Clear icon as lambda2, described with the generic clearContentDescription instead.
     */
    val lambda5: @Composable() () -> Unit = {
        Icon(
            Icons.Outlined.Clear,
            stringResource(StringResources.clearContentDescription)
        )
    }
}
