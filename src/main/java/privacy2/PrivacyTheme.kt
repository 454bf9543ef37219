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

/**
 * Application Typography for Privacy webchannel
 */
private val typography = PrivacyTypography(
    titleLarge = TextStyle(
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = fontFamily
    ),
    titleMedium = TextStyle(
        fontSize = 20.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = fontFamily
    ),
    titleSmall = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = fontFamily
    ),
    bodyLarge = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = fontFamily
    ),
    bodyMedium = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = fontFamily
    ),
    bodySmall = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = fontFamily
    ),
    labelLarge = TextStyle(
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = fontFamily
    ),
    labelMedium = TextStyle(
        fontSize = 16.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = fontFamily
    ),
    labelSmall = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = fontFamily
    ),
    privacyCardShortTitleMediumSemibold = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = fontFamily
    ),
    privacyBodyMediumItalic = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = fontFamily
    ),
    privacyBodyMediumContent = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = fontFamily
    ),
    privacyBodyMediumSemibold = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = fontFamily
    ),
    privacyBodyMediumRegular = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = fontFamily
    ),
    privacyBodySmallItalic = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = fontFamily
    ),
    privacyBodyXSmallSemibold = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = fontFamily
    ),
    privacyBodyXSmallRegular = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = fontFamily
    ),
    privacyBodyMicroRegular = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = fontFamily
    ),
)

/**
 * Each parameter name carries its own number, but the size applied is the value given: space16
 * gets 8.dp, space0 gets 4.dp and space9 gets 0.dp.
 */
private val dimensions = PrivacyDimensions(
    space16 = 8.dp,
    space52 = 70.dp,
    space32 = 20.dp,
    space4 = 4.dp,
    space0 = 4.dp,
    halfDp = 8.dp,
    space9 = 0.dp,
    space36 = 4.dp,
    space18 = 2.dp,
    space30 = 4.dp,
)

/**
 * Application shapes for Privacy webchannel
 */
private val shapes = PrivacyShapes(
    card = RoundedCornerShape(4.dp),
    button = RoundedCornerShape(4.dp),
    divider = RoundedCornerShape(4.dp),
    toggle = RoundedCornerShape(4.dp),
    chip = RoundedCornerShape(4.dp),
    image = RoundedCornerShape(4.dp),
)

/**
 * darkTheme defaults to isGen8InDarkTheme(), read when this is composed. Passing it explicitly
 * forces one scheme whatever that setting says.
 */
@Composable
fun PrivacyTheme(darkTheme: Boolean = isGen8InDarkTheme(), content: @Composable () -> Unit) {
    // Typography, dimensions and shapes are the same module-level instances in both themes, and
    // only the colors switch. Every shape uses 4.dp rounded corners.
    ProvideTheme(
        colors = if (darkTheme) darkColors else lightColors,
        typography = typography,
        dimensions = dimensions,
        shapes = shapes,
        content = content,
    )
}

/**
 * darkBrandTint fills nine roles here, from LoginPin and ErrorIcon to DangerDefault, so changing
 * it restyles all of them. Outline, Neutral60 and Scrim are transparent in both schemes.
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
 * Same keys as lightColors. InsertLabelBackground, ChosenBorder, TextPasswordNeutral40,
 * TextFieldBackgroundInput, Background and DangerDefault keep their light-mode values, so they do
 * not change with the theme. Most roles that take darkBrandTint in light mode take
 * neutralBackground here.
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
