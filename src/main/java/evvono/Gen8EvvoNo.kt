/*
 * Builds the styling for the NPS dialogs and runs the check whose result is handed to EvvoNo.
 * Gen8NpsTheme passes one of two color schemes, plus one shared typography, dimension set and
 * shape set, to NpsTheme. Gen8EvvoNo wraps EvvoNo in that theme and supplies three lambdas:
 * onSuccess and the content for the two dialogs. onSuccess checks in a fixed order: account lines,
 * then channel access, then a stored player flag. It stops at the first check that fails and
 * returns Outcome.Failure carrying that step's reason key; if every check passes it returns
 * Outcome.Success(Unit).
 */
package evvono

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialogDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.model.Outcome
import app.protection.ProtectionStatus
import app.status.SubscriptionStatus
import com.welvelia.android.gen8.core.Gen8Application
import config.SingletonProvider
import nps.EvvoNo
import nps.NpsDialog
import nps.NpsDimensions
import nps.NpsPromoteDialog
import nps.NpsShapes
import nps.NpsTheme
import nps.NpsTypography
import nps.darkColors
import nps.lightColors
import ui.theme.CastTextStyles
import ui.theme.Gen8Sizes
import ui.theme.darkBrandAccent
import ui.theme.darkBrandPrimary
import ui.theme.darkBrandTint
import ui.theme.darkDisabledBackground
import ui.theme.darkSeedColor
import ui.theme.darkSurface
import ui.theme.darkTileBackground
import ui.theme.darkTileHeaderBackground
import ui.theme.isGen8InDarkTheme
import ui.theme.lightDisabledBackground
import ui.theme.lightSeedColor
import ui.theme.lightSelectedContent
import ui.theme.lightSurface
import ui.theme.lightTileHeaderBackground
import ui.theme.logoDrawable
import ui.theme.neutralBackground
import ui.theme.neutralSurface
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Light scheme, chosen by Gen8NpsTheme whenever isDark is false; every slot is filled from the
 * shared theme palette except the header tint, which is fixed to black.
 */
private val colorSchemeDefault = lightColors(
    background = lightDisabledBackground,
    onBackground = darkBrandTint,
    dialogHeaderTint = Color.Black,
    dialogCloseIcon = lightSurface,
    buttonContainer = neutralSurface,
    buttonContent = darkBrandPrimary,
    screenNoteItemContainerDefault = lightSelectedContent,
    screenNoteItemContainerSelected = lightSeedColor,
    screenDivider = darkTileHeaderBackground,
    screenTextFieldBackground = lightTileHeaderBackground
)

/**
 * Scheme used when isDark is true; its button colors are the same as the light scheme's, and all
 * other slots differ.
 */
private val colorSchemeAlt = darkColors(
    background = darkBrandAccent,
    onBackground = neutralBackground,
    dialogHeaderTint = Color(0xFF666666),
    dialogCloseIcon = darkSurface,
    buttonContainer = neutralSurface,
    buttonContent = darkBrandPrimary,
    screenNoteItemContainerDefault = darkDisabledBackground,
    screenNoteItemContainerSelected = darkSeedColor,
    screenDivider = lightSelectedContent,
    screenTextFieldBackground = darkTileBackground
)

/**
 * Every style uses the same CastTextStyles font family, so only size and weight vary: 20sp titles,
 * 16sp intro and small title, 14sp buttons and body text, 12sp descriptions. Only the button style
 * is bold.
 */
private val typography = NpsTypography(
    button = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = CastTextStyles.fontFamily()
    ),
    dialogTitle = TextStyle(
        fontSize = 20.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = CastTextStyles.fontFamily(),
    ),
    dialogTitleSmall = TextStyle(
        fontSize = 16.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = CastTextStyles.fontFamily(),
    ),
    screenTitle = TextStyle(
        fontSize = 20.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = CastTextStyles.fontFamily(),
    ),
    screenIntro = TextStyle(
        fontSize = 16.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = CastTextStyles.fontFamily(),
    ),
    screenDescription = TextStyle(
        fontSize = 12.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = CastTextStyles.fontFamily(),
    ),
    screenNoteButton = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = CastTextStyles.fontFamily(),
    ),
    screenText = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = CastTextStyles.fontFamily(),
    )
)

/**
 * Dialog elevation follows Material3's AlertDialogDefaults.TonalElevation rather than a fixed dp,
 * so NPS dialogs sit at the same elevation as standard alert dialogs.
 */
private val dialogStyle = NpsDimensions(
    buttonElevation = 4.dp,
    dialogElevation = AlertDialogDefaults.TonalElevation,
    dialogForegroundImageSize = 160.dp
)

/**
 * Dialogs and buttons share the same 4dp corner radius.
 */
private val shapes = NpsShapes(
    dialog = RoundedCornerShape(4.dp),
    button = RoundedCornerShape(4.dp)
)

private val log: Logger = LoggerFactory.getLogger("")

/**
 * Background composable. Personalizes the contents of EvvoNo.
 */
@Composable
fun Gen8EvvoNo() {
    // The context is read here, during composition, and captured by the onSuccess lambda, which
    // uses it to reach the Gen8Application instance and the settings service.
    val appContext = LocalContext.current
    // Wrapping EvvoNo here means both dialogs below draw with the colors, fonts and shapes chosen
    // by Gen8NpsTheme.
    Gen8NpsTheme {
        // Both dialogs show the logo as a foreground image only when logoDrawable is non-null.
        // Otherwise they are built without one.
        EvvoNo(
            onSuccess = {
                val app = appContext.applicationContext as Gen8Application
                val services = app.sessionManager
                val notificationService = services.accountResolver

                var appStatusInfoKey: String? = null
                var isEnabled = false

                // Active account line
                val lines = services.authenticationDataService.getAccountLines()
                if (lines.isNotEmpty()) {
                    // The key is set before the lines are resolved, so a failed resolve or a list
                    // with no active line both report no_active_line. If there are no lines at
                    // all, the key stays null and becomes unknown in the step below.
                    appStatusInfoKey = "no_active_line"
                    val localLinesOutcome = notificationService.resolveLines(lines)
                    if (localLinesOutcome is Outcome.Success) {
                        // Passes as soon as one resolved line's status string equals the toString
                        // of ACTIVE or ACTIVATED. For example, statuses SUSPENDED and ACTIVATED
                        // give true.
                        isEnabled = localLinesOutcome.value.any { line ->
                            line.status == SubscriptionStatus.ACTIVE.toString()
                                    || line.status == SubscriptionStatus.ACTIVATED.toString()
                        }
                        if (isEnabled) {
                            // The key is cleared so that a later step, not this one, decides the
                            // reason if something else fails.
                            appStatusInfoKey = null
                        }
                    }
                }

                val protectionInfoStatus = when {
                    // First failure point: no lines gives reason unknown; unresolved lines or
                    // lines with no active status give no_active_line.
                    isEnabled.not() -> {
                        ProtectionStatus.ReasonInfoStatus(reason = appStatusInfoKey ?: "unknown")
                    }
                    else -> {
                        // Channel access
                        isEnabled = services.channelRepository.getChannels(filterWithAccess = true)
                            .isNotEmpty()
                        // The channel check runs only after the line check has passed. An empty
                        // list of channels filtered by access fails with no_channel_access.
                        when {
                            isEnabled.not() -> {
                                appStatusInfoKey = "no_channel_access"
                                ProtectionStatus.ReasonInfoStatus(reason = appStatusInfoKey)
                            }
                            else -> {
                                //User can play content
                                isEnabled =
                                    SingletonProvider.getService(appContext).getBoolean(
                                        "settings",
                                        "player_success",
                                        false
                                    )
                                // The flag is read from the settings group and defaults to false,
                                // so if it was never stored the check fails with
                                // no_success_player.
                                if (isEnabled.not()) {
                                    appStatusInfoKey = "no_success_player"
                                    ProtectionStatus.ReasonInfoStatus(reason = appStatusInfoKey)
                                } else {
                                    // null means all three checks passed, which leads to
                                    // Outcome.Success below.
                                    null
                                }
                            }
                        }
                    }
                }
                protectionInfoStatus?.let {
                    // A non-null reason status becomes the failure payload; otherwise the elvis
                    // falls through to Outcome.Success(Unit).
                    Outcome.Failure(it)
                } ?: Outcome.Success(Unit)
            },
            npsDialogContent = { npsDialogPromptData ->
                logoDrawable?.let { it ->
                    NpsDialog(
                        modifier = Modifier.padding(Gen8Sizes.instance.paddingS),
                        npsDialogActionListener = npsDialogPromptData,
                        headerBackgroundImage = null,
                        headerLogo = painterResource(id = it),
                    )
                } ?: NpsDialog(
                    modifier = Modifier.padding(Gen8Sizes.instance.paddingS),
                    npsDialogActionListener = npsDialogPromptData,
                )
            },
            promoteDialogContent = { npsPromoteDialogPromptData ->
                logoDrawable?.let { it ->
                    NpsPromoteDialog(
                        modifier = Modifier.padding(Gen8Sizes.instance.paddingS),
                        npsDialogActionListener = npsPromoteDialogPromptData,
                        foregroundPainter = painterResource(id = it),
                    )
                } ?: NpsPromoteDialog(
                    modifier = Modifier.padding(Gen8Sizes.instance.paddingS),
                    npsDialogActionListener = npsPromoteDialogPromptData
                )
            }
        )
    }
}

/**
 * Manage the theme choice, dark or light theme
 */
@Composable
fun Gen8NpsTheme(
    isDark: Boolean = isGen8InDarkTheme(),
    content: @Composable () -> Unit
) {
    // isDark defaults to isGen8InDarkTheme() but callers can force either scheme. The typography,
    // dimensions and shapes are file-level values, so the same instances are passed on every
    // recomposition.
    NpsTheme(
        colorScheme = if (isDark) colorSchemeAlt else colorSchemeDefault,
        typography = typography,
        dimensions = dialogStyle,
        shapes = shapes,
        content = content
    )
}
