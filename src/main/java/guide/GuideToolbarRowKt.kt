/*
 * Draws a 50dp-high guide toolbar from GuideViewModel state and sends each tap back to the view
 * model as a panel toggle. The composable collects the guide type, selected thematic and reference
 * time flows as Compose State. Reading those values during composition is what makes the row
 * recompose when they change. The thematic segment is always drawn, the date and time segments
 * only in GRID mode, and a panel toggle outside GRID mode when showNowToggle is false. Small
 * helpers at the end unwrap the State values.
 */
package guide

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dalrera.android.tv.live.model.ChannelThematic
import app.glide.Drawables
import res.StringResources
import ui.theme.Gen8Sizes

/**
 * Lays segments out left to right: a weighted thematic segment that takes the leftover width, then
 * the GRID-only date and time segments, then the panel toggle. For example, NOW mode with
 * showNowToggle false shows the toggle, while GRID mode hides it whatever the flag is.
 */
@Composable
internal fun GuideToolbarRow(
    guideViewModel: GuideViewModel,
    showNowToggle: Boolean,
) {
    // 1. Get the current GuideType (NOW vs GRID)
    val guideType = guideViewModel.getGuideTypeFlow().collectAsState()

    // 2. Get the currently selected channel thematic
    val thematic = guideViewModel.getSelectedThematicFlow().collectAsState(null)

    // 3. Get the reference time (shown in GRID mode)
    val referenceNow = guideViewModel.getNowTimeFlow().collectAsState()

    // 4. The panel toggle is shown outside GRID mode, unless the flag is set
    val toggleVisible = readMode(guideType) != GuideViewModel.GuideType.GRID && !showNowToggle

    // 5. Determine which label to use for the panel toggle when the panel is open
    val modeLabelResource = when (readMode(guideType)) {
        // NOW gets its own label; every other type, GRID included, falls through to the grid
        // label, though the toggle that uses it is never drawn in GRID mode.
        GuideViewModel.GuideType.NOW -> {
            StringResources.nowModeLabel
        }
        else -> {
            StringResources.gridModeLabel
        }
    }

    // The date and time segments are both gated on this one value, so they appear and disappear
    // together when the mode changes.
    val isGridMode = readMode(guideType) == GuideViewModel.GuideType.GRID

    // BoxWithConstraints exposes maxWidth from the incoming constraints, which is compared below
    // to decide whether the text labels are drawn next to the icons.
    BoxWithConstraints(modifier = Modifier
        .height(50.dp)
        .fillMaxSize()
    ) {
        // Labels next to the time icons are only shown above the width breakpoint
        val isCompact = maxWidth > Gen8Sizes.compactWidthBreakpoint
        Row(
            modifier = Modifier
                .fillMaxSize(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // === Column 1 (weight = 1f) ===
            Row(modifier = Modifier
                .clickable(onClick = { guideViewModel.toggleTonightPanel() })
                .weight(1f),
            verticalAlignment = Alignment.CenterVertically) {
                // Thematic icon
                Icon(
                    painterResource(Drawables.thematicIcon),
                    "",
                    tint = MaterialTheme.colorScheme.onBackground,
                    modifier = Modifier
                        .size(50.dp),
                )

                // Current thematic label
                Text(
                    text = thematicOf(thematic)?.name ?: stringResource(StringResources.defaultThematicLabel),
                    style = MaterialTheme.typography.labelLarge,
                )
            }

            // Date & time segments only in GRID mode
            if (isGridMode) {
                // === Date segment ===
                Row(verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .padding(horizontal = 4.dp)
                        .clickable(onClick = { guideViewModel.toggleThematicPanel() })
                ) {
                    Icon(
                        painterResource(Drawables.nowIcon),
                        "",
                        tint = MaterialTheme.colorScheme.onBackground,
                        modifier = Modifier
                            .size(50.dp)
                            .padding(12.dp),
                    )
                    // isCompact is true only when maxWidth is strictly greater than the
                    // breakpoint, so a width exactly equal to it shows the icons alone. The fixed
                    // 100dp width means the segment's size does not depend on how long the
                    // formatted day text is.
                    if (isCompact) {
                        // Date label
                        Text(
                            text = GuideViewModel.formatDayLabel(LocalContext.current, timeMillisOf(referenceNow)),
                            modifier = Modifier
                                .width(100.dp),
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }

                // === Time segment ===
                Row(verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .padding(horizontal = 4.dp)
                        .clickable(onClick = { guideViewModel.toggleGridPanel() })
                ) {
                    Icon(
                        painterResource(Drawables.gridIcon),
                        "",
                        tint = MaterialTheme.colorScheme.onBackground,
                        modifier = Modifier
                            .size(50.dp)
                            .padding(12.dp),
                    )
                    // The time text is formatted from the same reference time as the date text, so
                    // both segments describe one instant.
                    if (isCompact) {
                        // Time label
                        Text(
                            text = GuideViewModel.formatHour(timeMillisOf(referenceNow)),
                            modifier = Modifier
                                .width(80.dp),
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }
            }

            // === Panel toggle ===
            if (toggleVisible) {
                // Read once per composition to choose the label and icon; the click handler asks
                // the view model again at click time, so the flip acts on the current value rather
                // than this snapshot.
                val isNowPanelOpen = guideViewModel.isNowPanelOpen()
                // A click always closes the tonight panel first, then inverts the now panel. If
                // the now panel is open, both panels end closed; if it is closed, it opens and the
                // tonight panel is shut.
                Row(verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .clickable(onClick = {
                            guideViewModel.setTonightPanelOpen(false)
                            guideViewModel.setNowPanelOpen(!guideViewModel.isNowPanelOpen())
                        })
                        .fillMaxHeight()
                        .padding(horizontal = Gen8Sizes.paddingS)
                ) {
                    // Label (Show NOW / NOW / GRID)
                    val resourceLabel = when {
                        // With the panel open the label names the current mode, which is
                        // nowModeLabel in NOW mode; with it closed the label is showNowLabel.
                        isNowPanelOpen -> modeLabelResource
                        else -> {
                            StringResources.showNowLabel
                        }
                    }
                    Text(
                        text = stringResource(resourceLabel),
                        modifier = Modifier
                            .padding(end = Gen8Sizes.paddingXs),
                        style = MaterialTheme.typography.labelLarge
                    )
                    // Icon reflecting the panel state
                    val resourceIcon = when {
                        // The icon is chosen from the same isNowPanelOpen snapshot as the label,
                        // so within one composition the two describe the same panel state.
                        isNowPanelOpen -> Drawables.panelOpenIcon
                        else -> Drawables.panelClosedIcon
                    }
                    Icon(
                        painterResource(resourceIcon),
                        "",
                        tint = MaterialTheme.colorScheme.onBackground,
                        modifier = Modifier
                            .size(20.dp),
                    )
                }
            }
        }
    }
}

/**
 * Returns the thematic currently held by the State. This is null until the flow emits, because it
 * is collected with a null initial value, and the toolbar then shows the default thematic label.
 */
fun thematicOf(thematicState: State<ChannelThematic?>):ChannelThematic? {
    return readThematic(thematicState)
}
private fun readThematic(thematicState: State<ChannelThematic?>):ChannelThematic? {
    return thematicState.value
}
/**
 * Reading State.value inside the composable registers the read, so the toolbar recomposes whenever
 * the guide type changes.
 */
private fun readMode(guideTypeState: State<GuideViewModel.GuideType>):GuideViewModel.GuideType {
    return guideTypeState.value
}

/**
 * Returns the Long currently held by the State, the value passed to formatDayLabel and formatHour
 * in the GRID segments.
 */
fun timeMillisOf(timeMillisState: State<Long>):Long {
    return readTimeMillis(timeMillisState)
}

private fun readTimeMillis(timeMillisState: State<Long>):Long {
    return timeMillisState.value
}
