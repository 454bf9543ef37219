/*
 * Draws filled and outlined app buttons on top of Material 3's Button. Both public variants pick
 * their own colors, elevation and border, then pass everything to one private base composable. The
 * base fixes the 4 dp rounded shape, chooses the content padding and lays out an optional leading
 * icon before the label. gen8ButtonColors supplies the filled palette and can be called from other
 * code as well.
 */
package components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ButtonElevation
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ui.theme.CastTextStyles
import ui.theme.darkBrandPrimary
import ui.theme.neutralSurface

/**
 * Filled variant: neutral surface container with brand-colored content, a small shadow and no
 * border.
 */
@Composable
fun Gen8Button(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    text: String,
    style: TextStyle = TextStyle(
        fontFamily = CastTextStyles.fontFamily(),
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold
    ),
    vector: ImageVector? = null,
    enabled: Boolean = true,
    useDefaultPadding: Boolean = false
) {
    // Elevation arguments are, in order, default, pressed, focused, hovered and disabled. So the
    // button rests at 2 dp, rises to 3 dp on hover and drops to 0 dp when disabled. No stroke is
    // passed, so the base's null border applies.
    Gen8ButtonBase(
        modifier = modifier,
        onClick = onClick,
        text = text,
        enabled = enabled,
        vector = vector,
        style = style,
        colors = gen8ButtonColors(),
        elevation = ButtonDefaults.buttonElevation(2.dp, 2.dp, 2.dp, 3.dp, 0.dp),
        useDefaultPadding = useDefaultPadding
    )
}

/**
 * Shared renderer for both variants. Callers decide the colors, elevation and stroke, while shape,
 * padding and icon layout are fixed here.
 */
@Composable
private fun Gen8ButtonBase(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    text: String,
    enabled: Boolean = true,
    vector: ImageVector? = null,
    style: TextStyle,
    colors: ButtonColors,
    elevation: ButtonElevation? = null,
    stroke: BorderStroke? = null,
    useDefaultPadding: Boolean = false
) {
    // One corner radius is used for every variant, so filled and outlined buttons match.
    val shape = RoundedCornerShape(4.dp)
    // Text-button padding when requested, wider horizontal padding otherwise
    val padding = if (useDefaultPadding) {
        ButtonDefaults.TextButtonContentPadding
    } else {
        // Fixed 30 dp on each side and 8 dp top and bottom, whatever the label length.
        PaddingValues(start = 30.dp, end = 30.dp, top = 8.dp, bottom = 8.dp)
    }
    
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = shape,
        colors = colors,
        border = stroke,
        contentPadding = padding,
        elevation = elevation
    ) {
        // Any given icon is shown before the text
        vector?.let {
            // The icon is described with the button's own text and sized to Material's standard
            // button icon size.
            Icon(
                imageVector = it,
                contentDescription = text,
                modifier = Modifier.size(ButtonDefaults.IconSize)
            )
            // The gap is added only together with an icon, so text-only buttons start flush with
            // their padding.
            Spacer(modifier = Modifier.size(ButtonDefaults.IconSpacing))
        }
        Text(
            style = style,
            text = text
        )
    }
}

@Composable
fun Gen8OutlinedButton(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    text: String,
    style: TextStyle = TextStyle(
        fontFamily = CastTextStyles.fontFamily(),
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold
    ),
    vector: ImageVector? = null,
    enabled: Boolean = true,
    useDefaultPadding: Boolean = false
) {
    // No elevation is passed, so this variant stays null and draws without a shadow. Only the 1 dp
    // onBackground border and the text mark its bounds, since the container is transparent in both
    // enabled and disabled states.
    Gen8ButtonBase(
        modifier = modifier,
        onClick = onClick,
        text = text,
        enabled = enabled,
        vector = vector,
        style = style,
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.Transparent,
            contentColor = MaterialTheme.colorScheme.onBackground,
            disabledContainerColor = Color.Transparent,
            disabledContentColor = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.38f)
        ),
        stroke = BorderStroke(1.dp, MaterialTheme.colorScheme.onBackground),
        useDefaultPadding = useDefaultPadding
    )
}

@Composable
fun gen8ButtonColors(): ButtonColors {
    // Disabled state keeps the same hues, with the container at 50% alpha and the content at 38%
    // alpha.
    return ButtonDefaults.buttonColors(
        containerColor = neutralSurface,
        contentColor = darkBrandPrimary,
        disabledContainerColor = neutralSurface.copy(alpha = 0.5f),
        disabledContentColor = darkBrandPrimary.copy(alpha = 0.38f)
    )
}
