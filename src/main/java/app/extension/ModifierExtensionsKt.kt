/*
 * Adds a placeholder modifier that draws a rounded, fading surfaceVariant block over content while
 * visible is true.
 */
package app.extension

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.unit.dp
import app.placeholder.fade
import com.google.accompanist.placeholder.PlaceholderHighlight
import com.google.accompanist.placeholder.placeholder

/**
 * composed is needed because MaterialTheme.colorScheme can only be read inside a composition.
 */
fun Modifier.gen8Placeholder(visible: Boolean): Modifier = composed {
    placeholder(
        visible = visible,
        color = MaterialTheme.colorScheme.surfaceVariant,
        shape = RoundedCornerShape(4.dp),
        highlight = PlaceholderHighlight.fade()
    )
}
