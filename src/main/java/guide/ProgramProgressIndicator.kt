package guide

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program
import kotlinx.coroutines.delay
import kotlin.math.min
import org.slf4j.LoggerFactory
import components.Gen8LinearProgressIndicator

private val logger = LoggerFactory.getLogger("ProgramProgressIndicator")

/**
 * Program progress indicator
 *
 * @param modifier Compose [Modifier]
 * @param channel the [Channel] of the program
 * @param program a [Program] to compute progress
 */
@Composable
fun ProgramProgressIndicator(modifier: Modifier, channel: Channel, program: Program?) {
    // Seeded from the current program, so the bar shows a value before the effect's first pass.
    // It shows 0 when there is no program or it has no progress.
    var progress by remember(program) { mutableStateOf(program?.progress ?: 0f) }

    LaunchedEffect(program) {
        program?.let { program ->
            while ((program.endDateMs) > System.currentTimeMillis()) {
                // Get time
                val now = System.currentTimeMillis()

                // Compute the delay before the next update
                val updateDelayMs = if (program.startDateMs < now) {
                    // One update per 1% of the program's length. For example, a 60-minute program
                    // refreshes every 36 s.
                    val delayMs = (program.endDateMs - program.startDateMs) / 100
                    // Never wait past the end, so the final update lands when the program ends.
                    min(delayMs, program.endDateMs - now)
                } else {
                    // The program has not started yet, so sleep until it begins.
                    program.startDateMs - now
                }

                // Update
                progress = program.progress ?: 0f

                // Delay the computation
                if (updateDelayMs > 0) {
                    // Floor of 1 s. A 30 s program would otherwise step every 300 ms.
                    delay(maxOf(updateDelayMs, 1000))
                }
            }
            // Final update once the program has ended
            progress = program.progress ?: 0f
        }
    }
    // The bar is hidden at zero, which covers both a missing program and one not yet started.
    if (progress > 0f) {
        Gen8LinearProgressIndicator(progress = progress, modifier = modifier)
    }

}
