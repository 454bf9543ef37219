/*
 * Keeps the privacy theme in static composition locals and builds its color schemes. ProvideTheme
 * puts one remembered color scheme, together with the typography, dimensions, shapes, displays and
 * drawables it is given, into those locals around its content. lightColorScheme and
 * darkColorScheme take the app's named color roles, each with a default, and both hand them to
 * buildColorScheme, which maps them onto the slots of ColorScheme2 and sets isLight. ColorScheme
 * is only another name for ColorScheme2, so a scheme of either name can be passed to ProvideTheme.
 */
package privacy.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/** The color scheme of the privacy screens. */
typealias ColorScheme = ColorScheme2

/**
 * Being static, the local adds no tracking to its readers; a new provided value recomposes the
 * whole content under the provider. Without a ProvideTheme above, readers get the light scheme
 * with every default.
 */
internal val LocalColorScheme = staticCompositionLocalOf { lightColorScheme() }
/**
 * Like the colors, these parts fall back to default-built instances when no provider is above.
 */
internal val LocalDimensions = staticCompositionLocalOf { PrivacyDimensions() }
internal val LocalDisplays = staticCompositionLocalOf { PrivacyDisplays() }
internal val LocalDrawables = staticCompositionLocalOf { PrivacyDrawables() }
internal val LocalShapes = staticCompositionLocalOf { PrivacyShapes() }
internal val LocalTypography = staticCompositionLocalOf { PrivacyTypography() }

/**
 * Provides the app's privacy theme to [content], read back through [PrivacyTheme]. The colors are
 * kept across recompositions and updated in place when another scheme is given.
 */
@Composable
fun ProvideTheme(
    colors: ColorScheme,
    typography: PrivacyTypography = PrivacyTypography(),
    dimensions: PrivacyDimensions = PrivacyDimensions(),
    shapes: PrivacyShapes = PrivacyShapes(),
    displays: PrivacyDisplays = PrivacyDisplays(),
    drawables: PrivacyDrawables = PrivacyDrawables(),
    content: @Composable () -> Unit,
) {
    // remember builds the copy only on the first composition; each later recomposition calls
    // copyFrom on that same object with the current colors, so the object provided to
    // LocalColorScheme keeps its identity. Example: switching the argument from lightColorScheme()
    // to darkColorScheme() keeps the first copy and calls copyFrom with the dark scheme.
    val rememberedColors = remember { colors.copy() }.apply { copyFrom(colors) }
    // All six locals are provided at once; parts the caller leaves out get new default instances
    // from the parameter defaults on each call, while the colors are the only part kept by
    // remember.
    CompositionLocalProvider(
        LocalColorScheme provides rememberedColors,
        LocalTypography provides typography,
        LocalDimensions provides dimensions,
        LocalShapes provides shapes,
        LocalDisplays provides displays,
        LocalDrawables provides drawables,
        content = content
    )
}

/**
 * Light privacy color scheme built from the app's color roles: [privacyBackground] behind the
 * screens, [privacyCardShortNeutral100] for their text, [privacyCardHeaderBackground] for the main
 * buttons (with [privacyTextFieldBackgroundInput] as their text) and [privacyCardShortNeutral60]
 * for secondary surfaces.
 */
fun lightColorScheme(
    privacyCardShortNeutral60: Color = Color(0xFFE6E6E6),
    privacyCardShortNeutral100: Color = Color(0xFF1A1A1A),
    privacyDraftCircle: Color = Color(0xFF1A1A1A),
    privacyIconToggleButtonPlus: Color = Color(0xFF666666),
    privacyLoginPin: Color = Color(0xFF1A1A1A),
    privacyErrorIcon: Color = Color(0xFFB00020),
    privacyCardHeaderBackground: Color = Color(0xFF1A1A1A),
    privacyPrivacyInsertLabelBackground: Color = Color(0xFF1A1A1A),
    privacyChosenBorder: Color = Color.White,
    privacyOutline: Color = Color.Transparent,
    privacyTextPasswordNeutral40: Color = Color(0xFF666666),
    privacyTextFieldBackgroundInput: Color = Color.White,
    privacyNeutral60: Color = Color.Transparent,
    privacyBlur: Color = Color(0xFF666666),
    privacyTextFieldlabelDefaultColorLabel: Color = Color(0xFFCCCCCC),
    privacyIconClearTextFieldBlack: Color = Color(0xFF1A1A1A),
    privacyDropShadowM2: Color = Color(0xFF1A1A1A),
    privacyHeaderColorFunctionalBg: Color = Color(0xFFCCCCCC),
    privacyDropShadowM1: Color = Color(0xFF1A1A1A),
    privacyDraftText: Color = Color(0xFFCCCCCC),
    privacyBackground: Color = Color.White,
    privacyDangerDefault: Color = Color(0xFFB00020),
    privacyScrim: Color = Color.Transparent,
): ColorScheme = buildColorScheme(
    neutral60 = privacyCardShortNeutral60, neutral100 = privacyCardShortNeutral100, draftCircle = privacyDraftCircle,
    toggle = privacyIconToggleButtonPlus, pin = privacyLoginPin, headerBackground = privacyCardHeaderBackground,
    insertLabel = privacyPrivacyInsertLabelBackground, chosenBorder = privacyChosenBorder, outline = privacyOutline,
    neutral40 = privacyTextPasswordNeutral40, inputBackground = privacyTextFieldBackgroundInput, blur = privacyBlur,
    label = privacyTextFieldlabelDefaultColorLabel, clearIcon = privacyIconClearTextFieldBlack,
    functionalBackground = privacyHeaderColorFunctionalBg, draftText = privacyDraftText, background = privacyBackground,
    isLight = true
)

/** Dark privacy color scheme, with the same roles as [lightColorScheme]. */
fun darkColorScheme(
    privacyCardShortNeutral60: Color = Color(0xFF333333),
    privacyCardShortNeutral100: Color = Color.White,
    privacyDraftCircle: Color = Color.White,
    privacyIconToggleButtonPlus: Color = Color(0xFFCCCCCC),
    privacyLoginPin: Color = Color.White,
    privacyErrorIcon: Color = Color(0xFFCF6679),
    privacyCardHeaderBackground: Color = Color.White,
    privacyPrivacyInsertLabelBackground: Color = Color.White,
    privacyChosenBorder: Color = Color(0xFF1A1A1A),
    privacyOutline: Color = Color.Transparent,
    privacyTextPasswordNeutral40: Color = Color(0xFFCCCCCC),
    privacyTextFieldBackgroundInput: Color = Color(0xFF1A1A1A),
    privacyNeutral60: Color = Color.Transparent,
    privacyBlur: Color = Color(0xFFCCCCCC),
    privacyTextFieldlabelDefaultColorLabel: Color = Color(0xFF4D4D4D),
    privacyIconClearTextFieldBlack: Color = Color.White,
    privacyDropShadowM2: Color = Color.White,
    privacyHeaderColorFunctionalBg: Color = Color(0xFF4D4D4D),
    privacyDropShadowM1: Color = Color.White,
    privacyDraftText: Color = Color(0xFF4D4D4D),
    privacyBackground: Color = Color(0xFF1A1A1A),
    privacyDangerDefault: Color = Color(0xFFCF6679),
    privacyScrim: Color = Color.Transparent,
): ColorScheme = buildColorScheme(
    neutral60 = privacyCardShortNeutral60, neutral100 = privacyCardShortNeutral100, draftCircle = privacyDraftCircle,
    toggle = privacyIconToggleButtonPlus, pin = privacyLoginPin, headerBackground = privacyCardHeaderBackground,
    insertLabel = privacyPrivacyInsertLabelBackground, chosenBorder = privacyChosenBorder, outline = privacyOutline,
    neutral40 = privacyTextPasswordNeutral40, inputBackground = privacyTextFieldBackgroundInput, blur = privacyBlur,
    label = privacyTextFieldlabelDefaultColorLabel, clearIcon = privacyIconClearTextFieldBlack,
    functionalBackground = privacyHeaderColorFunctionalBg, draftText = privacyDraftText, background = privacyBackground,
    isLight = false
)

/**
 * Spreads the roles over the slots of ColorScheme2, many roles feeding several slots: neutral100
 * fills eleven, from onBackground and the dialog texts to the deny-all button text, so changing
 * privacyCardShortNeutral100 recolors them all together. The main buttons pair headerBackground
 * (background and outline of the dialog accept and accept-all buttons) with inputBackground (their
 * text and the save button text); chosenBorder backs the manage-consents and deny-all buttons;
 * background also fills consentsLinksBackground. isLight is copied as given, so the light and dark
 * builders differ only in their defaults and this flag.
 */
private fun buildColorScheme(
    neutral60: Color, neutral100: Color, draftCircle: Color, toggle: Color, pin: Color, headerBackground: Color,
    insertLabel: Color, chosenBorder: Color, outline: Color, neutral40: Color, inputBackground: Color, blur: Color,
    label: Color, clearIcon: Color, functionalBackground: Color, draftText: Color, background: Color, isLight: Boolean,
) = ColorScheme2(
    background = background,
    onBackground = neutral100,
    link = pin,
    linkDrawableTint = pin,
    dialogPseudo = neutral40,
    dialogTitle = neutral100,
    dialogHeadline = neutral100,
    dialogIntro = neutral100,
    dialogIntroScrollbar = toggle,
    dialogAcceptButtonText = inputBackground,
    dialogAcceptButtonBackground = headerBackground,
    dialogAcceptButtonOutline = headerBackground,
    dialogManageConsentsButtonText = neutral100,
    dialogManageConsentsButtonBackground = chosenBorder,
    dialogManageConsentsButtonOutline = neutral100,
    consentsHeaderBackground = functionalBackground,
    consentsHeader = neutral100,
    consentsSubHeader = neutral40,
    consentsIntroBackground = neutral60,
    consentsIntro = neutral100,
    consentsItemDivider = label,
    consentsItemText = neutral100,
    consentsExpandedBackground = neutral60,
    onConsentsExpandedBackground = neutral100,
    consentsCloseButtonTint = clearIcon,
    consentsExpandButtonTint = blur,
    consentsLinksBackground = background,
    consentsFooter = draftText,
    consentsAcceptAllButtonBackground = headerBackground,
    consentsDenyAllButtonBackground = chosenBorder,
    consentsSaveButtonBackground = insertLabel,
    consentsAcceptAllButtonText = inputBackground,
    consentsDenyAllButtonText = neutral100,
    consentsSaveButtonText = inputBackground,
    consentsAcceptAllButtonOutline = headerBackground,
    consentsDenyAllButtonOutline = draftCircle,
    consentsSaveButtonOutline = outline,
    isLight = isLight
)
