/*
 * Callbacks that report user choices from content screens to a host, covering details, series,
 * content, programs and pack searches.
 */
package content

import app.model2.GroupType
import com.dalrera.android.tv.gen8.model.Content
import com.dalrera.android.tv.gen8.model.ContentDetails
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program
import com.welvelia.android.gen8.core.model.Gen8SerieInfo

interface ContentListener {
    fun onContentDetails(contentDetails: ContentDetails)
    /**
     * The series info is nullable, so implementers must handle a selection without it.
     */
    fun onSerieSelected(contentDetails: ContentDetails, serieInfo: Gen8SerieInfo?)
    fun onContentSelected(content: Content)
    fun onClose()
    /**
     * Playback takes the group type along with the details, so the host knows which universe to
     * play in.
     */
    fun onPlay(
        contentDetails: ContentDetails,
        universe: GroupType,
        serieInfo: Gen8SerieInfo?
    )

    fun onProgramSelected(channel: Channel?, program: Program)
    fun onSearch(packId: String)
}
