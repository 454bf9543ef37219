/*
 * Shows a drop-down time picker over the guide while the view model reports the grid panel open. A
 * dimmed backdrop closes the panel when tapped, and a card slides down at the top-right holding
 * the hour list. Tapping an hour passes its timestamp to onClick, and the hour matching the
 * collected time value gets a heavier style.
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ui.theme.Gen8Sizes

@Composable
fun GuideDropDownTime(
  guideViewModel: GuideViewModel,
  onClick: (Long) -> Unit,
) {
  val hourItems = guideViewModel.getHourItems()
  // Collected as state so each new emission recomposes the rows and moves the highlight.
  val state = guideViewModel.getNowTimeFlow().collectAsState()

  AnimatedVisibility(
    visible = guideViewModel.isGridPanelOpen(),
    enter = fadeIn(),
    exit = fadeOut(),
  ) {
    Box(
      modifier = Modifier.fillMaxSize(),
      contentAlignment = Alignment.TopEnd,
    ) {
      // Drawn before the card so it sits underneath; a tap outside the card lands here and closes
      // the panel without calling onClick.
      Box(
        modifier = Modifier
          .fillMaxSize()
          .alpha(.8f)
          .background(MaterialTheme.colorScheme.background)
          .clickable { guideViewModel.setGridPanelOpen(false) },
      )

      Card(
        modifier = Modifier.animateEnterExit(
          enter = slideInVertically { -it },
          exit = slideOutVertically { -it },
        ),
        shape = RoundedCornerShape(0.dp),
      ) {
        LazyColumn(
          modifier = Modifier.width(100.dp),
        ) {
          items(
            items = hourItems,
            key = { item -> item.timestamp },
            contentType = { null },
          ) { item ->
            val selectedTime = state.value
            // Exact match only: a time of 10:30 highlights neither 10:00 nor 11:00.
            val style = if (item.timestamp == selectedTime) {
              MaterialTheme.typography.titleSmall
            } else {
              MaterialTheme.typography.bodyLarge
            }

            Text(
              modifier = Modifier
                .fillMaxWidth()
                .clickable { onClick(item.timestamp) }
                .padding(horizontal = Gen8Sizes.paddingS, vertical = 10.dp),
              text = item.label,
              style = style,
              textAlign = TextAlign.End,
            )
          }
        }
      }
    }
  }
}
