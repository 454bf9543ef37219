/*
 * Holds the text styles for the consent dialog and the consent list as one immutable value, the
 * type that PrivacyTheme.typography returns. Every field has a default, so a plain
 * PrivacyTypography() gives the full set. Each style sets only font weight and font size; color,
 * font family and line height stay unspecified in TextStyle.
 */
package privacy.ui

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Being a data class, one style can be replaced with copy(link = ...) while the rest keep their
 * defaults, and equality compares all fields. Sizes run from 12 sp (consentsHeader,
 * consentsItemDescription, consentsItemMore) to 24 sp (dialogHeadline). Most button styles and
 * link share Bold 14 sp but stay separate fields, so changing one leaves the others unchanged.
 */
data class PrivacyTypography(
    val dialogTitle: TextStyle = TextStyle(
        fontWeight = FontWeight.Medium,
        fontSize = 20.sp,
    ),
    val dialogHeadline: TextStyle = TextStyle(
        fontWeight = FontWeight.Normal,
        fontSize = 24.sp,
    ),
    val dialogIntro: TextStyle = TextStyle(
        fontWeight = FontWeight.Normal,
        fontSize = 14.sp,
    ),
    val dialogPseudo: TextStyle = TextStyle(
        fontWeight = FontWeight.Medium,
        fontSize = 16.sp,
    ),
    val dialogAcceptButton: TextStyle = TextStyle(
        fontWeight = FontWeight.Bold,
        fontSize = 14.sp,
    ),
    val dialogManageConsentsButton: TextStyle = TextStyle(
        fontWeight = FontWeight.Bold,
        fontSize = 14.sp,
    ),
    val consentsHeader: TextStyle = TextStyle(
        fontWeight = FontWeight.Medium,
        fontSize = 12.sp,
    ),
    val consentsSubHeader: TextStyle = TextStyle(
        fontWeight = FontWeight.Normal,
        fontSize = 16.sp,
    ),
    val consentsIntro: TextStyle = TextStyle(
        fontWeight = FontWeight.Normal,
        fontSize = 14.sp,
    ),
    val consentsFooter: TextStyle = TextStyle(
        fontWeight = FontWeight.Normal,
        fontSize = 14.sp,
    ),
    val consentsAcceptButton: TextStyle = TextStyle(
        fontWeight = FontWeight.Bold,
        fontSize = 14.sp,
    ),
    val consentsDenyButton: TextStyle = TextStyle(
        fontWeight = FontWeight.Bold,
        fontSize = 14.sp,
    ),
    val consentsSaveButton: TextStyle = TextStyle(
        fontWeight = FontWeight.Bold,
        fontSize = 14.sp,
    ),
    val consentsItem: TextStyle = TextStyle(
        fontWeight = FontWeight.Normal,
        fontSize = 14.sp,
    ),
    val consentsItemDescription: TextStyle = TextStyle(
        fontWeight = FontWeight.Normal,
        fontSize = 12.sp,
    ),
    val consentsItemMore: TextStyle = TextStyle(
        fontWeight = FontWeight.Normal,
        fontSize = 12.sp,
    ),
    val link: TextStyle = TextStyle(
        fontWeight = FontWeight.Bold,
        fontSize = 14.sp,
    ),
    val error: TextStyle = TextStyle(
        fontWeight = FontWeight.Normal,
        fontSize = 14.sp
    ),
)
