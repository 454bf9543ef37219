/*
 * Renders one guide column. The item body picks the channel by index and passes it, the programs
 * from the optional column data, the fixed current time and the click callback to GridColumn.
 */
package guide

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program

class ChannelProgramsItemContent(
    private val channels: List<Channel>,
    private val nowTimeMillis: Long,
    private val onChannelOrProgramClick: (Channel, Program?) -> Unit
) {

    @Composable
    fun LazyItemScope.itemContent(
        index: Int,
        channelProgramsData: GuideViewModel.ChannelProgramsData?,
    ) {
        // An index outside channels gives a null channel instead of throwing.
        val channel = if (index in channels.indices) {
            channels[index]
        } else {
            null
        }
        // Missing column data falls back to an empty program list.
        val programs = channelProgramsData?.programs ?: emptyList()
        GridColumn(
            nowTimestamp = nowTimeMillis,
            channel = channel,
            programs = programs,
            onChannelOrProgramClick = onChannelOrProgramClick
        )
    }
}
