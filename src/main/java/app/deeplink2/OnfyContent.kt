/*
 * Pairs a channel with a flow whose items are an Outcome of Program or String, or null.
 */
package app.deeplink2

import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program
import kotlinx.coroutines.flow.Flow
import app.model.Outcome

data class OnfyContent(
    val channel: Channel,
    val programFlow: Flow<Outcome<Program, String>?>
)
