/*
 * Shows a full-screen overlay with a dimmed backdrop and a side panel listing channel thematics,
 * fading in while the view model reports the tonight panel as open. The thematics list and the
 * selected thematic are collected from view model flows as Compose state, so the list redraws when
 * either flow emits. Tapping the backdrop asks the view model to close the panel. Tapping a row
 * only passes that thematic to the caller's callback and does not close the panel here.
 */
package guide

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import com.dalrera.android.tv.live.model.ChannelThematic
import ui.theme.Gen8Sizes

@Composable
fun GuideDropDownThematics(
    guideViewModel: GuideViewModel,
    onClick: (ChannelThematic) -> Unit
) {
    // Starts as an empty list, so the panel shows no rows until the flow emits.
    val thematics =
        guideViewModel.getThematicsFlow().collectAsState(initial = emptyList<ChannelThematic>())
    // Starts as null until the flow emits, which leaves the highlight below undecided by any real
    // selection until then.
    val selected =
        guideViewModel.getSelectedThematicFlow().collectAsState(initial = null as ChannelThematic?)
    // The open flag is read through a plain call, so the overlay reacts to changes only if that
    // call reads state Compose observes.
    AnimatedVisibility(
        visible = guideViewModel.isTonightPanelOpen(),
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // Dimmed backdrop; tapping it closes the panel
            Box(modifier = Modifier
                .fillMaxSize()
                .alpha(0.8f)
                .background(MaterialTheme.colorScheme.background)
                .clickable(onClick = { guideViewModel.setTonightPanelOpen(false) })
            )
            // The offset of minus the card's full height makes it slide down from just above its
            // place on enter and back up on exit, while the parent fades.
            Card(
                modifier = Modifier
                    .animateEnterExit(
                        enter = slideInVertically(
                            initialOffsetY = { -it }
                        ),
                        exit = slideOutVertically(
                            targetOffsetY = { -it }
                        )
                    ),
                shape = RoundedCornerShape(0.dp)
            ) {
                LazyColumn(
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(width = 250.dp)
                ) {
                    // Keys combine position and id, so repeated ids stay unique, for example id 5
                    // at positions 0 and 3 gives keys "0-5" and "3-5".
                    itemsIndexed(
                        thematics.value,
                        key = { index, thematic -> "$index-${thematic.id}"
                        }
                    ) { _, thematic ->
                        Text(
                            text = thematic.name,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable(onClick = { onClick(thematic) })
                                .padding(
                                    horizontal = Gen8Sizes.paddingS,
                                    vertical = 10.dp
                                ),
                            style = if (selected.value?.id == thematic.id) MaterialTheme.typography.titleSmall else MaterialTheme.typography.bodyLarge
                        )
                    }
                }
            }
        }
    }
}
