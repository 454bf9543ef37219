/*
 * A channel exposed as Serializable MediaContent, filled only by its constructor, which uses
 * channelName both as title and as the private channelName field.
 */
package app.deeplink2

import com.dalrera.android.tv.v2.model.MediaContent
import com.dalrera.android.tv.v2.model.MediaStream
import java.io.Serializable

class ChannelItem : MediaContent, Serializable {

    override val id: String

    override val title: String

    private val channelName: String

    internal val serviceId: String

    internal val epgId: String

    internal val isSessionControlled: Boolean

    internal val number: Int


    /**
     * Starts as an empty list and is not reassigned by any code in this class.
     */
    private var mediaStreams: List<MediaStream> = ArrayList()

    constructor(contentId: String, serviceId: String, epgId: String, channelName: String, number: Int, isSessionControlled: Boolean) {
        this.id = contentId
        this.title = channelName
        this.serviceId = serviceId
        this.epgId = epgId
        this.channelName = channelName
        this.number = number
        this.isSessionControlled = isSessionControlled
    }

    override fun isSameMediaContentAs(another: MediaContent): Boolean {
        // Only id and title take part, so two items differing just in serviceId, epgId, number or
        // session control count as the same content.
        return another.id == this.id && another.title == this.title
    }

}
