/*
 * Text styles for the title and list item parts, read through ApplicationTheme.typography; each
 * style has a default weight and size.
 */
package app.ui

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Being a data class, copy(itemTitle = ...) changes one style and keeps the others; only
 * itemAction sets letter spacing and line height.
 */
data class ApplicationTypography(
    val title: TextStyle = TextStyle(
        fontWeight = FontWeight.Normal,
        fontSize = 12.sp
    ),
    val itemTitle: TextStyle = TextStyle(
        fontWeight = FontWeight.Bold,
        fontSize = 14.sp
    ),
    val itemText: TextStyle = TextStyle(
        fontWeight = FontWeight.Light,
        fontSize = 14.sp
    ),
    val itemAction: TextStyle = TextStyle(
        fontWeight = FontWeight.Medium,
        fontSize = 14.sp,
        letterSpacing = 0.1.sp,
        lineHeight = 20.sp
    )
)
