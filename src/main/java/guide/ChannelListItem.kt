/*
 * Draws one row of the channel guide as a 78 dp clickable card. The left side is an image box that
 * shows the program poster and a progress indicator. When showDetails is set, that box also shows
 * a gradient, the channel number and the channel logo. The right side shows the program's title, a
 * season/episode label, the time range, a live badge and a lock icon, or a single message when
 * there is no program. Clicking the card hands the channel and the possibly null program to
 * onClick. A remembered flag, local to the overlay, swaps the logo for the channel title once the
 * logo fails to load.
 */
package guide

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program
import app.extension.TimeFormat
import app.extension.buildSeasonEpisodeLabel
import app.extension.getColorLogoUrlWithInit
import app.extension.getDisplayTitle
import app.extension.getPosterUrl
import app.glide.Drawables
import app.glide.StringResources
import ui.theme.Gen8Sizes
import org.slf4j.Logger
import org.slf4j.LoggerFactory

private val logger: Logger = LoggerFactory.getLogger("ChannelListItem")

/**
 * A null program still renders the row: the poster request gets null data, and the right side
 * shows the no-program message instead of the details column.
 */
@Composable
fun ChannelListItem(
    modifier: Modifier = Modifier,
    program: Program?,
    channel: Channel,
    guideType: GuideViewModel.GuideType,
    showDetails: Boolean,
    onClick: (Channel, Program?) -> Unit,
) {
    val sizes = Gen8Sizes.instance

    // The card's height is fixed, so everything inside must fit 78 dp. The click lambda reads
    // channel and program from this composition, so a tap reports the values that were current
    // when the row was last drawn.
    Card(
        modifier = modifier
            .height(78.dp)
            .clickable { onClick(channel, program) }
            .shadow(2.dp),
        shape = RoundedCornerShape(0.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(end = sizes.paddingXs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Poster and channel logo
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .aspectRatio(1.78f)
            ) {
                // The poster fills the box and is cropped to it. When program is null, the safe
                // call passes null as the request data.
                AsyncImage(
                    model = ImageRequest.Builder(context = LocalContext.current)
                        .data(program?.getPosterUrl())
                        .build(),
                    contentDescription = "",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
                if (showDetails) {
                    // The flag lives in remember without a key. It starts false whenever the
                    // overlay enters composition, and a true value stays for as long as this
                    // branch stays composed.
                    var channelTitles by remember { mutableStateOf(false) }

                    // The gradient runs from semi-transparent white at the top-left to transparent
                    // at Offset.Infinite, which resolves to the box's far corner. This lightens
                    // the corner where the black channel number is drawn.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(
                                Brush.linearGradient(
                                    listOf(
                                        Color(0xAAFFFFFF),
                                        Color.Transparent
                                    ), start = Offset(0F, 0F), end = Offset.Infinite
                                )
                            )
                    )

                    // The channel number is pinned to the top-left corner with small padding so it
                    // sits on the lightened part of the gradient.
                    Text(
                        text = channel.getNumber().toString(),
                        modifier = Modifier
                            .padding(horizontal = 7.dp, vertical = 4.dp)
                            .align(Alignment.TopStart),
                        color = Color.Black,
                        style = MaterialTheme.typography.labelMedium
                    )

                    // The logo is drawn inside a 68 dp square with paddingS inset. If loading
                    // fails, onError sets channelTitles, which recomposes the overlay and shows
                    // the text title instead.
                    AsyncImage(
                        model = ImageRequest.Builder(context = LocalContext.current)
                            .data(channel.getColorLogoUrlWithInit(context = LocalContext.current))
                            .build(),
                        contentDescription = "",
                        modifier = Modifier
                            .size(68.dp)
                            .padding(sizes.paddingS),
                        // Fall back to the channel title when the logo cannot be loaded
                        onError = {
                            channelTitles = true
                        }
                    )
                    // The title appears only after a logo error. It is capped at three lines of 10
                    // sp text with an ellipsis so it stays within the image box.
                    if (channelTitles) {
                        Text(
                            text = channel.title,
                            modifier = Modifier
                                .fillMaxWidth()
                                .align(Alignment.Center)
                                .padding(7.dp),
                            style = MaterialTheme.typography.labelMedium.copy(
                                color = Color.Black,
                                fontSize = 10.sp
                            ),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 3,
                            textAlign = TextAlign.Left,

                            )
                    }
                }
                // The indicator is declared last in the Box, so it is drawn above the poster and
                // the overlay. It is aligned to the bottom edge and is shown whether or not
                // showDetails is set.
                ProgramProgressIndicator(
                    modifier = Modifier.align(Alignment.BottomCenter),
                    channel = channel,
                    program = program
                )
            }

            // Program information
            if (program != null) {
                // SpaceBetween spreads the title, the label row and the time row over the card's
                // height minus the 6 dp top and 4 dp bottom padding.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(start = sizes.paddingXs, top = 6.dp, bottom = 4.dp),
                    verticalArrangement = Arrangement.SpaceBetween
                ) {
                    // A null title is shown as an empty string, so the line still takes its place
                    // in the column.
                    Text(
                        text = program.title ?: "",
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.labelMedium,
                    )

                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The label is worked out on every recomposition of this row, straight
                        // from the program.
                        val seasonEpisodeLabel = program.buildSeasonEpisodeLabel()

                        // Comparing with true treats a null label the same as an empty one, and in
                        // both cases the bordered chip is left out.
                        if (seasonEpisodeLabel?.isNotEmpty() == true) {
                            // The modifier order matters here: the outer 4 dp end padding
                            // separates the chip from the next text, the border is drawn around
                            // what follows, and the inner padding spaces the text away from that
                            // border.
                            Text(
                                text = seasonEpisodeLabel,
                                modifier = Modifier
                                    .padding(end = 4.dp)
                                    .border(
                                        1.dp,
                                        MaterialTheme.colorScheme.secondary,
                                        RoundedCornerShape(4.dp),
                                    )
                                    .padding(horizontal = 4.dp, vertical = 1.dp),
                                style = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp)
                            )
                        }

                        // This text follows the chip in the same row and is limited to a single
                        // ellipsized line.
                        Text(
                            text = program.getDisplayTitle() ?: "",
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }

                    // The 20 dp height keeps this bottom row the same size whether or not the
                    // badge or the lock is present.
                    Row(
                        modifier = Modifier.height(20.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The time range fills the resource's format string with the start and end
                        // times, each produced by TimeFormat.formatHourMinute from the program's
                        // millisecond timestamps.
                        Text(
                            text = String.format(
                                stringResource(StringResources.program_time_range),
                                TimeFormat.formatHourMinute(program.startDateMs),
                                TimeFormat.formatHourMinute(program.endDateMs)
                            ),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        // The live badge comes right after the time range, with 5 dp of space
                        // before it, and only when program.isLive is true.
                        if (program.isLive) {
                            Image(
                                modifier = Modifier
                                    .padding(start = 5.dp)
                                    .size(45.dp),
                                painter = painterResource(Drawables.liveBadge),
                                contentDescription = ""
                            )
                        }
                        // The weighted spacer takes up the row's remaining width, which pushes the
                        // lock icon against the row's end padding.
                        Spacer(Modifier.weight(1f))
                        // The lock is shown only for channels whose isAccess is false. Unlike the
                        // other images here, it carries a localized content description for
                        // accessibility.
                        if(!channel.isAccess) {
                            Icon(
                                modifier = Modifier.size(14.dp),
                                painter = painterResource(Drawables.icLock),
                                contentDescription = stringResource(StringResources.channelLockedDescription),
                                tint = MaterialTheme.colorScheme.onBackground
                            )
                        }
                    }
                }
            } else {
                // This message takes the place of the whole details column when program is null,
                // and it is truncated to one line.
                Text(
                    modifier = Modifier.padding(10.dp),
                    text = stringResource(StringResources.guideNoProgram),
                    style = MaterialTheme.typography.bodySmall,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}
