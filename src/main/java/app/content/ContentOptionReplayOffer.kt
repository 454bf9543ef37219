/*
 * Holds one replay offer's metadata and playable streams; an offer counts as usable only when its
 * stream list is non-empty.
 */
package app.content

import com.dalrera.android.tv.gen8.model.Gen8Stream

data class ContentOptionReplayOffer(
    val offerId: String,
    val audioVersion: String,
    val startDate: Long,
    val endDate: Long,
    val audioFormat: String,
    val definition: String,
    val downloadable: Boolean,
    val streams: List<Gen8Stream>
) {

    fun hasStreams(): Boolean {
        return streams.isNotEmpty()
    }
}
