/*
 * Renders a settings row with a main label, an optional smaller secondary label, and a switch at
 * the end. It holds no state of its own: checked comes from the caller. Tapping anywhere on the
 * row and toggling the switch both report the requested value through onStateChange, so the caller
 * must update checked for the switch to move.
 */
package ui.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import components.Gen8Switch
import ui.theme.Gen8Sizes

@Composable
fun SwitchWithLabel(
    modifier: Modifier = Modifier,
    label: String,
    secondaryLabel: String? = null,
    checked: Boolean,
    onStateChange: (Boolean) -> Unit,
) {
    // The interaction source is remembered across recompositions; with a null indication it turns
    // off the ripple for the whole-row click.
    val source = remember { MutableInteractionSource() }
    // A row click sends the inverse of checked, so false sends true. Role.Switch tells
    // accessibility services that the row acts as a switch.
    Row(
        modifier =
            modifier
                .padding(vertical = Gen8Sizes.instance.paddingS)
                .clickable(
                    interactionSource = source,
                    indication = null,
                    role = Role.Switch,
                    onClick = { onStateChange(!checked) },
                ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(
            modifier = Modifier.weight(weight = 1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = label,
                style = MaterialTheme.typography.bodyMedium,
            )
            // A null secondary label skips both its spacer and its text, so no gap is left under
            // the main label.
            if (secondaryLabel != null) {
                Spacer(modifier = Modifier.padding(top = Gen8Sizes.instance.paddingXs))
                Text(
                    text = secondaryLabel,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
        // Adds a small gap between the label column, which takes all free width, and the switch at
        // the end.
        Spacer(modifier = Modifier.padding(start = Gen8Sizes.instance.paddingXs))
        // The switch passes on its own new value instead of inverting checked.
        Gen8Switch(
            checked = checked,
            onCheckedChange = { onStateChange(it) },
        )
    }
}
