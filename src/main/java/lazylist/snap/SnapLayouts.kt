/*
 * Holds functions that turn a GuideScreen's start and end offsets, plus an item's size, into the
 * offset where that item should snap. Only the start and center functions are handed out.
 */
package lazylist.snap

object SnapLayouts {
    private val StartOffset : (GuideScreen, MediaTrackerDispatcher) -> Int = StartLayout
    private val CenterOffset : (GuideScreen, MediaTrackerDispatcher) -> Int = CenterLayout
    private val EndOffset : (GuideScreen, MediaTrackerDispatcher) -> Int = EndLayout

    fun getCenterLayout(): (GuideScreen, MediaTrackerDispatcher) -> Int {
        return CenterOffset
    }

    fun getStartLayout(): (GuideScreen, MediaTrackerDispatcher) -> Int {
        return StartOffset
    }

    private object StartLayout: Function2<GuideScreen, MediaTrackerDispatcher, Int> {
        /**
         * The item is ignored, so every item's leading edge snaps to startOffset whatever its
         * size.
         */
        override fun invoke(layout: GuideScreen, item: MediaTrackerDispatcher): Int {
            return layout.startOffset
        }
    }
    // Centers the item between the start and end offsets
    private object CenterLayout: Function2<GuideScreen, MediaTrackerDispatcher, Int> {
        override fun invoke(layout: GuideScreen, item: MediaTrackerDispatcher): Int {
            // With startOffset 0, endOffset 100 and size 20, this gives 0 + (100 - 0 - 20) / 2 =
            // 40, leaving 40 px on each side. Integer division truncates odd gaps.
            return layout.startOffset + (layout.endOffset - layout.startOffset - item.size) / 2
        }
    }
    private object EndLayout: Function2<GuideScreen, MediaTrackerDispatcher, Int> {
        override fun invoke(layout: GuideScreen, item: MediaTrackerDispatcher): Int {
            // Aligns the item's trailing edge with endOffset; endOffset 100 and size 20 give 80.
            return layout.endOffset - item.size
        }
    }
}
