/*
 * Renders one or two channel cards, depending on the available width. Each card shows its channel
 * and the program read from that content's program flow. Below the compact breakpoint it shows the
 * first content with a play button. At or above the breakpoint it shows a header and the first two
 * contents side by side. While channels are loading and a content is still missing, a channel from
 * createFakeChannel paired with a flow that never emits takes its place, so the card stays a
 * placeholder. Every card click and the button report the channel and the current program, which
 * may be null, to onOnfyContentClick.
 */
package animation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import app.deeplink2.AnimationOnfy
import app.deeplink2.OnfyContent
import app.extension.createFakeChannel
import app.glide.StringResources
import app.model.Outcome
import components.Gen8Button
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program
import kotlinx.coroutines.flow.flow
import ui.common.RailHeaderView
import ui.common.RailOnfyView
import ui.theme.Gen8Sizes
import ui.theme.Gen8ThemeValues
import org.slf4j.LoggerFactory

private val logger = LoggerFactory.getLogger("AnimationOnfyView")

@Composable
fun AnimationOnfyView(
    modifier: Modifier = Modifier,
    animationOnfy: AnimationOnfy,
    onOnfyContentClick: (channel: Channel, program: Program?) -> Unit,
    width: Dp
) {

    // Compact layout shows a single card plus a button; widths at or above the breakpoint use the
    // two-card layout instead.
    if (width < Gen8Sizes.compactWidthBreakpoint) {

        val onfyContent = if (animationOnfy.isLoadingChannels && animationOnfy.content1 == null) {
            // This flow completes without emitting, so collectAsState keeps its null initial value
            // and the card below stays a placeholder.
            val emptyProgramFlow = flow<Outcome<Program, String>> {}
            OnfyContent(channel = createFakeChannel(), programFlow = emptyProgramFlow)
        } else {
            animationOnfy.content1
        }

        if (onfyContent != null) {
            // Stays null until the flow's first emission, so null means no outcome yet rather than
            // a failure.
            val programOutcome by onfyContent.programFlow.collectAsState(null)
            // Only a Success outcome yields a program. Any other outcome leaves program null while
            // programOutcome is non-null, which ends the placeholder once loading is over.
            val program = (programOutcome as? Outcome.Success<Program>)?.value
            Column(
                modifier = modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                RailOnfyView(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            horizontal = Gen8ThemeValues.dimens.horizontalMargin
                        ),
                    channel = onfyContent.channel,
                    program = program,
                    isPlaceholder = animationOnfy.isLoadingChannels || programOutcome == null
                ) {
                    onOnfyContentClick(onfyContent.channel, program)
                }

                Gen8Button(
                    modifier = Modifier
                        .padding(top = Gen8Sizes.paddingXs)
                        .align(Alignment.CenterHorizontally),
                    onClick = { onOnfyContentClick(onfyContent.channel, program) },
                    text = stringResource(StringResources.animation_onfy_title),
                    vector = Icons.Filled.PlayArrow,
                    enabled = !animationOnfy.isLoadingChannels || animationOnfy.content1 != null,
                )
            }
        }
    } else {
        val content1 = if (animationOnfy.isLoadingChannels && animationOnfy.content1 == null) {
            val emptyProgramFlow = flow<Outcome<Program, String>> {}
            OnfyContent(channel = createFakeChannel(), programFlow = emptyProgramFlow)
        } else {
            animationOnfy.content1
        }

        val content2 = if (animationOnfy.isLoadingChannels && animationOnfy.content2 == null) {
            val emptyProgramFlow = flow<Outcome<Program, String>> {}
            OnfyContent(channel = createFakeChannel(), programFlow = emptyProgramFlow)
        } else {
            animationOnfy.content2
        }

        // Both slots must be present; if loading ends with only one content available, the whole
        // section is omitted.
        if (content1 != null && content2 != null) {
            val programOutcome1 by content1.programFlow.collectAsState(null)
            val programOutcome2 by content2.programFlow.collectAsState(null)
            val program1 = (programOutcome1 as? Outcome.Success<Program>)?.value
            val program2 = (programOutcome2 as? Outcome.Success<Program>)?.value
            Column(
                modifier = modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The header is a placeholder only while loading and before either flow has
                // emitted; one emission from either card is enough to show it normally.
                RailHeaderView(
                    title = stringResource(StringResources.animation_onfy_title),
                    isPlaceholder = animationOnfy.isLoadingChannels && programOutcome1 == null && programOutcome2 == null,
                    isClickable = false,
                    onClick = NoOpAction,
                )

                // Both cards use weight 1f, so they split the row width equally after the spacer,
                // with the outer margins on the start of the first card and the end of the second.
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    RailOnfyView(
                        modifier = Modifier
                            .weight(1f)
                            .padding(start = Gen8ThemeValues.dimens.horizontalMargin),
                        channel = content1.channel,
                        program = program1,
                        isPlaceholder = animationOnfy.isLoadingChannels || programOutcome1 == null
                    ) {
                        onOnfyContentClick(content1.channel, program1)
                    }

                    Spacer(modifier = Modifier.width(Gen8ThemeValues.dimens.itemSpacing))

                    RailOnfyView(
                        modifier = Modifier
                            .weight(1f)
                            .padding(end = Gen8ThemeValues.dimens.horizontalMargin),
                        channel = content2.channel,
                        program = program2,
                        isPlaceholder = animationOnfy.isLoadingChannels || programOutcome2 == null
                    ) {
                        onOnfyContentClick(content2.channel, program2)
                    }
                }

                Spacer(modifier = Modifier.height(Gen8Sizes.paddingS))
            }
        }
    }
}
