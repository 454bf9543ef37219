/*
 * Shows one notification at a time as a card that slides in from the right edge of the enclosing
 * box and slides back out. The current notification comes from a NotificationViewModel as observed
 * LiveData state. Once shown, a notification removes itself through the view model after its own
 * durationMillis. The card draws a left icon, a title, a description and an action icon, and each
 * part appears only when its data is present.
 */
package ui.notification

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.welvelia.android.gen8.core.app.notification.NotificationViewModel
import notification.NotificationBuilder
import ui.theme.Gen8Sizes

@Composable
fun BoxScope.Notification() {

    val viewModel = viewModel<NotificationViewModel>(factory = NotificationViewModel.factory)
    // Last non-null notification, still drawn while the exit animation runs
    var lastNotification: NotificationBuilder? by remember { mutableStateOf(null) }
    // Until the LiveData emits, this is null, and a null value means that no card is visible.
    val notification by viewModel.getNotifications().observeAsState()
    if (notification != null)
        lastNotification = notification

    // The offsets are the full width of the content, so the card starts and ends fully off-screen
    // to the right. With a 320.dp width, it moves 320.dp.
    AnimatedVisibility(
        notification != null,
        modifier = Modifier
            .width(320.dp)
            .padding(top = 70.dp)
            .align(Alignment.TopEnd),
        enter = slideInHorizontally(initialOffsetX = { it }),
        exit = slideOutHorizontally(targetOffsetX = { it })
    ) { lastNotification?.let { NotificationView(viewModel, it) } }


}

@Composable
private fun NotificationView(viewModel: NotificationViewModel, notification: NotificationBuilder) {
    // The key is the notification, so a new notification restarts the timer, and the same one
    // keeps its running timer through the exit animation. If the view leaves composition first,
    // the coroutine is cancelled and removeNotification is not called.
    LaunchedEffect(notification) {
        kotlinx.coroutines.delay(notification.durationMillis)
        viewModel.removeNotification(notification)
    }
    val sizes = Gen8Sizes.instance
    // Only the left corners are rounded, because the card sits flush against the right edge at
    // TopEnd.
    Card(
        modifier = Modifier
            .shadow(
                elevation = 4.dp,
                shape = RoundedCornerShape(topStart = 8.dp, bottomStart = 8.dp)
            )
            .width(320.dp)
            .clickable { if (notification.actionIconRes > 0) notification.notificationListener?.onAction(notification.actionId) },
        shape = RoundedCornerShape(topStart = 8.dp, bottomStart = 8.dp),
    ) {
        Row(
            modifier = Modifier.background(if (notification.leftIconBackgroundColorRes > 0) colorResource(notification.leftIconBackgroundColorRes) else Color.Unspecified),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {

            if (notification.leftIconRes > 0) {
                Icon(
                    painter = painterResource(notification.leftIconRes),
                    contentDescription = null,
                    modifier = Modifier
                        .width(50.dp)
                        .padding(horizontal = 5.dp)
                )
            }
            Column(
                modifier = Modifier
                    .background(color = MaterialTheme.colorScheme.surfaceVariant)
                    .padding(sizes.paddingXs),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The title is limited to one line and cut off with an ellipsis. The description
                // below it has no line limit.
                if (!notification.title.isNullOrEmpty()) Text(
                    text = notification.title!!,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelLarge
                )
                if (!notification.description.isNullOrEmpty()) Text(
                    text = notification.description!!,
                    modifier = Modifier.padding(top = sizes.paddingXs),
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // The action icon uses the same positive-id test as the click handler, so the icon and
            // the click action appear together.
            if (notification.actionIconRes > 0) {
                Icon(
                    painter = painterResource(notification.actionIconRes),
                    contentDescription = null,
                    modifier = Modifier
                        .size(40.dp)
                        .padding(6.dp)
                )
            }


        }

    }

}
