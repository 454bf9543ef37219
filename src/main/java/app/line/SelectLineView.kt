/*
 * Renders the chosen line of an authorized TV-service access as one row: a title built from the
 * access and, when switching is possible, a drop-down arrow. A click hands the whole access back
 * through onSelectLineClick, so the caller picks the other line.
 */
package app.line

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.welvelia.android.gen8.core.model.TviServiceAccess
import ui.theme.Gen8Sizes

/**
 * The customer line the TV-options shop works on, shown over the bottom of the shop. With several
 * authorized lines, a click asks for another one.
 */
@Composable
fun SelectLineView(
    modifier: Modifier = Modifier,
    serviceAccess: TviServiceAccess.Authorized,
    onSelectLineClick: (TviServiceAccess.Authorized) -> Unit,
) {
    // True only with two or more authorized lines; with one or none there is nothing to switch to,
    // so the row is not clickable and no arrow is drawn.
    val canChange = serviceAccess.allAuthorizedAccountLines.size > 1
    Row(
        modifier = modifier
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .clickable(enabled = canChange) { onSelectLineClick(serviceAccess) }
            .padding(Gen8Sizes.paddingS),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f gives the title all the width the arrow leaves, keeping the arrow at the row's
        // end.
        Text(
            modifier = Modifier.weight(1f),
            text = serviceAccess.buildTitle(LocalContext.current),
            style = MaterialTheme.typography.bodyMedium,
        )
        if (canChange) {
            Icon(imageVector = Icons.Filled.ArrowDropDown, contentDescription = null)
        }
    }
}
