/*
 * Renders one channel row in a lazy list: the composable item body looks up the channel by index
 * and passes it, with the shared view model and click callback, to ChannelRow.
 */
package guide

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program

class ChannelItemContent(
    private val channels: List<Channel>,
    private val viewModel: GuideViewModelFromCompose,
    private val isSelectable: Boolean,
    private val onChannelClick: (Channel, Program?) -> Unit
) {

    @Composable
    fun LazyItemScope.invoke(index: Int) {
        // An index outside channels throws, so the list's item count must not exceed
        // channels.size; isSelectable is passed on below as isLargeScreen.
        val channel = channels[index]
        ChannelRow(
            viewModel = viewModel,
            channel = channel,
            isLargeScreen = isSelectable,
            onChannelOrProgramClick = onChannelClick
        )
    }
}
