/*
 * Builds fixed typography, dimensions, shapes and two color schemes for the privacy library's UI,
 * and PrivacyTheme hands one set of them to the library's ProvideTheme so the composables in its
 * content use them. Every text style shares one font family, with sizes of 20, 16 or 14 sp and
 * bold for titles, buttons and links. All values are top-level vals created once, and only the
 * color scheme varies, chosen by the darkTheme flag.
 */
package privacy2

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import privacy.ui.PrivacyDimensions
import privacy.ui.PrivacyShapes
import privacy.ui.PrivacyTypography
import privacy.ui.ProvideTheme
import privacy.ui.darkColorScheme
import privacy.ui.lightColorScheme
import ui.theme.*

/** The font family of the privacy texts. */
private val fontFamily = CastTextStyles.fontFamily()

/**
 * Application Typography for Privacy webchannel
 */
private val typography = PrivacyTypography(
    dialogTitle = TextStyle(
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = fontFamily
    ),
    dialogHeadline = TextStyle(
        fontSize = 20.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = fontFamily
    ),
    dialogIntro = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = fontFamily
    ),
    dialogPseudo = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = fontFamily
    ),
    dialogAcceptButton = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = fontFamily
    ),
    dialogManageConsentsButton = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = fontFamily
    ),
    consentsHeader = TextStyle(
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = fontFamily
    ),
    consentsSubHeader = TextStyle(
        fontSize = 16.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = fontFamily
    ),
    consentsIntro = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = fontFamily
    ),
    consentsFooter = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = fontFamily
    ),
    consentsAcceptButton = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = fontFamily
    ),
    consentsDenyButton = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = fontFamily
    ),
    consentsSaveButton = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = fontFamily
    ),
    consentsItem = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = fontFamily
    ),
    consentsItemDescription = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = fontFamily
    ),
    consentsItemMore = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = fontFamily
    ),
    link = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = fontFamily
    ),
    error = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = fontFamily
    ),
)

/**
 * These are handed unchanged to ProvideTheme, which decides where each dp value is applied.
 */
private val dimensions = PrivacyDimensions(
    dialogHorizontalPadding = 8.dp,
    dialogImageSize = 70.dp,
    dialogVerticalPadding = 20.dp,
    dialogVerticalSpacing = 4.dp,
    dialogTitleVerticalSpacing = 4.dp,
    consentsItemRowHorizontalPadding = 8.dp,
    dialogButtonsVerticalSpacing = 0.dp,
    consentsButtonsVerticalSpacing = 4.dp,
    dialogIntroScrollbarWidth = 2.dp,
    consentsHeaderVerticalPadding = 4.dp,
)

/**
 * Application shapes for Privacy webchannel
 */
private val shapes = PrivacyShapes(
    dialog = RoundedCornerShape(4.dp),
    dialogAcceptButton = RoundedCornerShape(4.dp),
    dialogManageConsentsButton = RoundedCornerShape(4.dp),
    consentsDenyAllButton = RoundedCornerShape(4.dp),
    consentsAcceptAllButton = RoundedCornerShape(4.dp),
    consentsSaveButton = RoundedCornerShape(4.dp),
)

/**
 * The darkTheme default is read from isGen8InDarkTheme() at each call, so callers such as
 * PrivacyBackground that omit it follow the app's mode, while an explicit true or false overrides
 * it.
 */
@Composable
fun PrivacyTheme(darkTheme: Boolean = isGen8InDarkTheme(), content: @Composable () -> Unit) {
    // Typography, dimensions and shapes are the same objects in both modes, so switching modes
    // changes only the colors and leaves layout and text unchanged.
    ProvideTheme(
        colors = if (darkTheme) darkColors else lightColors,
        typography = typography,
        dimensions = dimensions,
        shapes = shapes,
        content = content,
    )
}

/**
 * This is declared below PrivacyTheme but is initialized before PrivacyTheme can run, because all
 * top-level vals in this file are set when the file's class loads. Several roles, such as
 * privacyLoginPin and privacyErrorIcon, use darkBrandTint here. The three Color literals, for the
 * text-field label, the functional header background and the draft text, are the only values not
 * taken from the app theme.
 */
private val lightColors = lightColorScheme(
    privacyCardShortNeutral60 = lightDisabledBackground,
    privacyCardShortNeutral100 = darkBrandTint,
    privacyDraftCircle = lightSeedColor,
    privacyIconToggleButtonPlus = darkTileHeaderBackground,
    privacyLoginPin = darkBrandTint,
    privacyErrorIcon = darkBrandTint,
    privacyCardHeaderBackground = darkBrandTint,
    privacyPrivacyInsertLabelBackground = darkBrandTint,
    privacyChosenBorder = neutralSurface,
    privacyOutline = Color.Transparent,
    privacyTextPasswordNeutral40 = darkBrandTint,
    privacyTextFieldBackgroundInput = neutralSurface,
    privacyNeutral60 = Color.Transparent,
    privacyBlur = darkTileHeaderBackground,
    privacyTextFieldlabelDefaultColorLabel = Color(0xFFCCCCCC),
    privacyIconClearTextFieldBlack = darkBrandTint,
    privacyDropShadowM2 = darkBrandTint,
    privacyHeaderColorFunctionalBg = Color(0xFFCCCCCC),
    privacyDropShadowM1 = lightSeedColor,
    privacyDraftText = Color(0xFFCCCCCC),
    privacyBackground = neutralSurface,
    privacyDangerDefault = darkBrandTint,
    privacyScrim = Color.Transparent
)
/**
 * Matches the light scheme role by role. Most roles that use darkBrandTint in light mode switch to
 * neutralBackground, the seed colors switch to darkSeedColor, and the tile header colors swap.
 * privacyBackground, the chosen border, the text-field input, danger, outline and scrim keep the
 * same values.
 */
private val darkColors = darkColorScheme(
    privacyCardShortNeutral60 = darkBrandAccent,
    privacyCardShortNeutral100 = neutralBackground,
    privacyDraftCircle = darkSeedColor,
    privacyIconToggleButtonPlus = lightTileHeaderBackground,
    privacyLoginPin = neutralBackground,
    privacyErrorIcon = neutralBackground,
    privacyCardHeaderBackground = neutralBackground,
    privacyPrivacyInsertLabelBackground = darkBrandTint,
    privacyChosenBorder = neutralSurface,
    privacyOutline = Color.Transparent,
    privacyTextPasswordNeutral40 = darkBrandTint,
    privacyTextFieldBackgroundInput = neutralSurface,
    privacyNeutral60 = Color.Transparent,
    privacyBlur = lightTileHeaderBackground,
    privacyTextFieldlabelDefaultColorLabel = Color(0xFF4D4D4D),
    privacyIconClearTextFieldBlack = neutralBackground,
    privacyDropShadowM2 = neutralBackground,
    privacyHeaderColorFunctionalBg = Color(0xFF4D4D4D),
    privacyDropShadowM1 = darkSeedColor,
    privacyDraftText = Color(0xFF4D4D4D),
    privacyBackground = neutralSurface,
    privacyDangerDefault = darkBrandTint,
    privacyScrim = Color.Transparent
)
