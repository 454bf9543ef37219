/*
 * Draws one recording row: an optional channel logo, the record's time range, an optional pulsing
 * status icon, then, pushed to the far end, either a selection checkbox in edit mode or an
 * overflow button. The row reads all its data from parameters and keeps only the remembered logo
 * URL and the animation state. User input leaves the row through onSelectedChange and
 * onRecordClick.
 */
package app.records.screen

import android.content.Context
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.extension.getColorLogoUrl
import app.extension.getTimeRangeText
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.record.model.Record
import app.glide.Drawables
import app.glide.StringResources
import coil.compose.AsyncImage
import ui.theme.Gen8Sizes
import ui.theme.Gen8ThemeValues
import components.Gen8Checkbox
import coil.request.ImageRequest
import recording.RecordStatus

@Composable
fun RecordRowContent(
    record: Record,
    context: Context,
    showPlayIcon: Boolean,
    channel: Channel?,
    isEditing: Boolean,
    isSelected: Boolean,
    onSelectedChange: (Boolean) -> Unit,
    showMoreButton: Boolean,
    selectedState: State<Boolean>,
    onRecordClick: (Record) -> Unit
) {
    // The row itself has no click handler, so taps are handled only by the checkbox or the
    // overflow button.
    Row(
        modifier = Modifier.background(Gen8ThemeValues.instance.colors.tileBackground),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The URL is recomputed only when a different channel is passed; a null channel yields a
        // null URL.
        val channelUrl by remember(channel) {
            derivedStateOf { channel?.getColorLogoUrl() }
        }
        // Without a URL the image is skipped entirely, so the time text starts at the row's edge
        // with no placeholder gap.
        channelUrl?.let { url ->
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(url)
                    .build(),
                contentDescription = channel?.title,
                modifier = Modifier
                    .padding(Gen8Sizes.instance.paddingXs)
                    .size(25.dp),
                contentScale = ContentScale.Inside
            )
        }

        Text(
            text = record.getTimeRangeText(context),
            modifier = Modifier.padding(vertical = Gen8Sizes.instance.paddingXs),
            style = MaterialTheme.typography.bodySmall.copy(
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.tertiary
            )
        )

        // A recording in progress takes precedence over showPlayIcon, so at most one of the two
        // icons is shown.
        if (record.recordStatus == RecordStatus.RECORDING) {
            // The scale runs from 1 to 1.2 over 1000 ms and then back, so one full pulse takes
            // 2000 ms; a scale modifier does not change layout size, so the pulse never shifts
            // neighbouring items.
            val infiniteTransition = rememberInfiniteTransition()
            val scale by infiniteTransition.animateFloat(
                initialValue = 1f,
                targetValue = 1.2f,
                animationSpec = infiniteRepeatable(
                    animation = tween(1000),
                    repeatMode = RepeatMode.Reverse
                )
            )
            // Color.Unspecified leaves the drawable's own colours untinted.
            Icon(
                painter = painterResource(id = Drawables.ic_recording),
                contentDescription = stringResource(id = StringResources.recording),
                tint = Color.Unspecified,
                modifier = Modifier
                    .padding(start = Gen8Sizes.instance.paddingXs)
                    .size(16.dp)
                    .scale(scale)
            )
        } else if (showPlayIcon) {
            // This branch holds its own transition, so switching between the recording and play
            // icons starts the pulse again at scale 1.
            val infiniteTransition = rememberInfiniteTransition()
            val scale by infiniteTransition.animateFloat(
                initialValue = 1f,
                targetValue = 1.2f,
                animationSpec = infiniteRepeatable(
                    animation = tween(1000),
                    repeatMode = RepeatMode.Reverse
                )
            )
            Icon(
                imageVector = Icons.Filled.PlayArrow,
                contentDescription = stringResource(id = StringResources.play),
                tint = MaterialTheme.colorScheme.tertiary,
                modifier = Modifier
                    .padding(start = Gen8Sizes.instance.paddingXs)
                    .size(20.dp)
                    .scale(scale)
            )
        }

        // The weighted spacer takes all remaining width, which pushes the trailing box to the end
        // of the row.
        Spacer(modifier = Modifier.weight(1f))

        Box(
            modifier = Modifier.align(Alignment.CenterVertically),
            contentAlignment = Alignment.TopStart
        ) {
            // In edit mode the overflow button is hidden even when showMoreButton is true.
            if (isEditing) {
                // Whether the checkbox appears depends on selectedState, while its checked value
                // comes from isSelected; when selectedState is false, the box stays empty.
                if (selectedState.value) {
                    Gen8Checkbox(
                        checked = isSelected,
                        onCheckedChange = onSelectedChange
                    )
                }
            } else if (showMoreButton) {
                // Tapping the button passes this row's record to onRecordClick; the icon has no
                // content description.
                IconButton(
                    onClick = { onRecordClick(record) },
                    content = {
                        Icon(
                            imageVector = Icons.Filled.MoreVert,
                            contentDescription = null
                        )
                    }
                )
            }
        }
    }
}
