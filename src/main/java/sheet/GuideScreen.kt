package sheet

/**
 * Listener of the next-episode view: previous and next episode buttons (the replay button also
 * calls onNext).
 */
interface GuideScreen {

    fun onPrevious()

    fun onNext()
}
