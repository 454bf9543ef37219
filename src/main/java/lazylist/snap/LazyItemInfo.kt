/*
 * Exposes a Compose lazy-list item's index, offset and size through MediaTrackerDispatcher,
 * reading the wrapped item on every access.
 */
package lazylist.snap

import androidx.compose.foundation.lazy.LazyListItemInfo

class LazyItemInfo(private val item: LazyListItemInfo) : MediaTrackerDispatcher() {
    override val index: Int
        get() = item.index

    override val offset: Int
        get() = item.offset

    override val size: Int
        get() = item.size
}
