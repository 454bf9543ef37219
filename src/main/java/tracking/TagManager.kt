package tracking

import app.services.core.EventReporterProvider
import model.Tag

/**
 * Sends usage tags: each tag goes to the services core as a usage event.
 */
class TagManager private constructor() {

    fun send(tag: Tag) {
        EventReporterProvider.getReporter().onEvent(tag.event)
    }

    companion object {
        private val INSTANCE = TagManager()

        @JvmStatic
        fun instance(): TagManager = INSTANCE
    }
}
