package model

import com.dalrera.android.services.common.api.data.Event

/**
 * A usage tag of the survey, carried to the services core as an event.
 */
class Tag private constructor(val event: Event) {

    class Builder {
        private var key: String? = null

        /** The user was sent to rate the application in the store. */
        fun rated(): Builder {
            key = "rated"
            return this
        }

        fun build(): Tag = Tag(
            Event.builder()
                .setType("polls_redirect_to_store")
                .setKey(key)
                .setTriggerRealtimeTagsUpload(true)
                .build()
        )
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
