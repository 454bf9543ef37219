package ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Text styles shared by the app's screens: the font family of the buttons and dialogs, and the
 * labels of the navigation bar (the selected one in bold).
 */
object CastTextStyles {

    fun fontFamily(): FontFamily = FontFamily.SansSerif

    fun navigationLabel(): TextStyle = TextStyle(
        fontFamily = fontFamily(),
        fontSize = 12.sp,
        fontWeight = FontWeight.Normal
    )

    fun selectedNavigationLabel(): TextStyle = navigationLabel().copy(fontWeight = FontWeight.Bold)
}
