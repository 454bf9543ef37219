/*
 * Composable entry points that remember a SnapPosition for a LazyListState and a layout function.
 * They pass it, along with decay and spring specs and a snapIndex function, to
 * NpsColorScheme.createFlingBehavior. The start offset is converted from Dp to pixels and pushed
 * into the remembered SnapPosition on every recomposition.
 */
package lazylist.snap

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.DecayAnimationSpec
import androidx.compose.animation.rememberSplineBasedDecay
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun rememberSnapPosition(
    lazyListState: LazyListState,
    snapLayoutInfo : (GuideScreen, MediaTrackerDispatcher) -> Int = SnapLayouts.getCenterLayout(),
    startOffset: Dp = 0.dp
): SnapPosition {
    // A new SnapPosition is built only when the list state or layout function changes. A different
    // startOffset alone reuses the same instance.
    val snapPosition = remember(lazyListState, snapLayoutInfo) {
        SnapPosition(lazyListState, snapLayoutInfo)
    }
    // Runs on every recomposition, so changes to density or startOffset reach the remembered
    // instance. For example, 8.dp at density 2 becomes 16 px.
    snapPosition.updateStartOffset(with(LocalDensity.current) { startOffset.roundToPx() })
    return snapPosition
}

@Composable
fun rememberSnapFlingBehavior(
    lazyListState: LazyListState,
    snapLayoutInfo : (GuideScreen, MediaTrackerDispatcher) -> Int = SnapLayouts.getCenterLayout(),
    startOffset: Dp = 0.dp,
    decayAnimationSpec: DecayAnimationSpec<Float> = rememberSplineBasedDecay(),
    spring: AnimationSpec<Float> = ViewIds.getDefaultSpec(),
    snapIndex: (GuideScreen, Int, Int) -> Int
) = NpsColorScheme.createFlingBehavior(
    lazyListSnapLayoutInfoProvider = rememberSnapPosition(lazyListState, snapLayoutInfo, startOffset),
    decayAnimationSpec = decayAnimationSpec,
    springAnimationSpec = spring,
    snapIndex = snapIndex
)
