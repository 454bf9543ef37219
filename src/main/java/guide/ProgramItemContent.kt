/*
 * Renders one program cell in a lazy list for a single fixed channel. The item body takes the
 * program at the index and passes it, with the channel and the click callback, to GridProgram.
 */
package guide

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program

class ProgramItemContent(
    private val programs: List<Program>,
    private val channel: Channel,
    private val onProgramClick: (Channel, Program?) -> Unit
) {

    @Composable
    fun LazyItemScope.invoke(index: Int) {
        // An index outside programs throws, unlike the null fallback in the column content.
        val program = programs[index]
        GridProgram(
            channel = channel,
            program = program,
            onChannelOrProgramClick = onProgramClick
        )
    }
}
