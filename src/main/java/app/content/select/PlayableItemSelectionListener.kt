/*
 * Callbacks for a picked item, either plain or with series info for downloads, plus an optional
 * notice about the item list that does nothing by default.
 */
package app.content.select

import com.dalrera.android.tv.gen8.model.ContentDetails
import com.dalrera.android.tv.gen8.model.content.option.PlayableItem
import com.welvelia.android.gen8.core.model.Gen8SerieInfo

interface PlayableItemSelectionListener {
    /**
     * Gestion du clic d'un item
     */
    fun onPlayableItemClicked(contentDetail: ContentDetails, playableItem: PlayableItem)

    fun onPlayableItemClickedInSeries(contentDetail: ContentDetails, playableItem: PlayableItem, serieInfo: Gen8SerieInfo?)

    fun onItemsChanged(playableItems: List<PlayableItem>) {
    }
}
