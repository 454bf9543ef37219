/*
 * Shows a right-aligned overlay list of days while the view model reports its thematic panel as
 * open, and reports the chosen day back to the caller. A translucent full-screen backdrop sits
 * under a card that slides down from the top. Tapping the backdrop closes the panel through the
 * view model. Tapping a row passes that item's timestamp to onClick. The row matching the view
 * model's current time flow is drawn in a stronger style.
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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.extension.TimeFormat
import ui.theme.Gen8Sizes

@Composable
fun GuideDropDownDate(guideViewModel: GuideViewModel, onClick: (Long) -> Unit) {
    val context = LocalContext.current
    val dayItems = guideViewModel.getDayItems(context)
    // Collecting the flow as state makes the list recompose when the time value changes, so the
    // highlighted row follows it.
    val selectedId = guideViewModel.getNowTimeFlow().collectAsState()

    AnimatedVisibility(visible = guideViewModel.isThematicPanelOpen(), enter = fadeIn(), exit = fadeOut()) {

        // The full-size backdrop is drawn first and the card second, so the card sits on top.
        // TopEnd pins the card to the top right.
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopEnd) {

            Box(
                Modifier
                    .fillMaxSize()
                    .alpha(0.8f)
                    .background(MaterialTheme.colorScheme.background)
                    .clickable {
                        // Only the backdrop closes the panel here. Row taps call onClick and leave
                        // closing to the caller.
                        guideViewModel.setThematicPanelOpen(false)
                    })

            // animateEnterExit ties the card to the enclosing AnimatedVisibility. The offset of
            // -it starts and ends the slide one full card height above its place, while the
            // backdrop fades.
            Card(
                modifier = Modifier
                    .animateEnterExit(
                        enter = slideInVertically { -it },
                        exit = slideOutVertically { -it }
                    ),
                shape = RoundedCornerShape(0.dp),
            ) {
                LazyColumn(modifier = Modifier.width(170.dp)) {
                    // Timestamps serve as the item keys, so they must be unique, since LazyColumn
                    // rejects duplicate keys.
                    items(
                        dayItems.size,
                        key = { dayItems[it].timestamp },
                        contentType = { null },
                    ) { index ->
                        val item = dayItems[index]

                        // The row for which TimeFormat.isSameDay is true against the collected
                        // time gets titleSmall; every other row gets bodyLarge.
                        Text(
                            text = item.label,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { onClick(item.timestamp) }
                                .padding(
                                    horizontal = Gen8Sizes.instance.paddingS,
                                    vertical = 10.dp
                                ),
                            style = if (TimeFormat.isSameDay(item.timestamp,selectedId.value))
                                MaterialTheme.typography.titleSmall
                            else
                                MaterialTheme.typography.bodyLarge,
                            textAlign = TextAlign.End,
                        )
                    }
                }
            }
        }
    }
}
