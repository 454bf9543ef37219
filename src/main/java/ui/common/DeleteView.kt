/*
 * Draws a fixed-height action bar with a select-all outlined button on the left and a delete
 * button on the right. The caller owns the selection state and supplies both click handlers.
 * buttonEnabled gates only the delete button, so select-all stays clickable at all times.
 */
package ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.glide.StringResources
import components.Gen8Button
import components.Gen8OutlinedButton
import ui.theme.Gen8ThemeValues

@Composable
fun deleteView(
    buttonEnabled: Boolean,
    onSelectAllClick: () -> Unit,
    onDeleteClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .height(56.dp)
            .padding(horizontal = Gen8ThemeValues.dimens.compactWidthBreakpoint, vertical = 0.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Both buttons take weight(1f), so they split equally the row width that is left after the
        // spacer.
        Gen8OutlinedButton(
            modifier = Modifier.weight(1f),
            onClick = onSelectAllClick,
            text = stringResource(id = StringResources.selectAll)
        )

        // The Spacer has no size of its own, so its start padding alone sets the gap between the
        // two buttons.
        Spacer(modifier = Modifier.padding(start = Gen8ThemeValues.dimens.mediumWidthBreakpoint))

        Gen8Button(
            modifier = Modifier.weight(1f),
            onClick = onDeleteClick,
            text = stringResource(id = StringResources.delete),
            enabled = buttonEnabled
        )
    }
}
