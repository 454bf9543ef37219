package components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardColors
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.dp

/**
 * Gen8Card - Gen8 card with rounded corners and an optional shadow.
 *
 * @param modifier Modifier to be applied to the card
 * @param colors [CardColors] to be used for the card container
 * @param elevated Whether the card has elevation/shadow
 * @param stroke [BorderStroke] for the card border (null for no border)
 * @param content The content composable to display inside the card
 */
@Composable
fun Gen8Card(
    modifier: Modifier = Modifier,
    colors: CardColors = CardDefaults.cardColors(),
    elevated: Boolean = true,
    stroke: BorderStroke? = null,
    content: @Composable () -> Unit
) {
    // The shadow uses the same 8dp shape as the card so its outline follows the rounded corners.
    // It comes after the caller's modifier, so caller padding insets the shadow too. Passing
    // elevated = false gives a 0dp shadow.
    Card(
        modifier = modifier.shadow(
            elevation = (if (elevated) 4 else 0).dp,
            shape = RoundedCornerShape(8.dp)
        ),
        shape = RoundedCornerShape(8.dp),
        colors = colors,
        border = stroke,
        content = { content() }
    )
}
