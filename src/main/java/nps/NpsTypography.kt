/*
 * Holds the text styles for NPS dialogs, buttons and screens; every field has a default, so
 * callers replace only the styles they need through the constructor or copy.
 */
package nps

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Only button sets letter spacing and line height; the other styles set just weight and size and
 * leave the rest to TextStyle defaults.
 */
data class NpsTypography(
    val button: TextStyle = TextStyle(fontWeight = FontWeight.Medium, fontSize = 14.sp, letterSpacing = 0.1.sp, lineHeight = 20.sp),
    val dialogTitle: TextStyle = TextStyle(fontWeight = FontWeight.Normal, fontSize = 20.sp),
    val dialogTitleSmall: TextStyle = TextStyle(fontWeight = FontWeight.Normal, fontSize = 16.sp),
    val screenTitle: TextStyle = TextStyle(fontWeight = FontWeight.Bold, fontSize = 20.sp),
    val screenIntro: TextStyle = TextStyle(fontWeight = FontWeight.Normal, fontSize = 14.sp),
    val screenDescription: TextStyle = TextStyle(fontWeight = FontWeight.Normal, fontSize = 12.sp),
    val screenNoteButton: TextStyle = TextStyle(fontWeight = FontWeight.Bold, fontSize = 16.sp),
    val screenText: TextStyle = TextStyle(fontWeight = FontWeight.Normal, fontSize = 14.sp),
)
