/*
 * Turns analytics calls into Event objects and hands each straight to the given ReportObserver.
 * The three entry points differ only in the event type: a fixed type string, the builder's error
 * type with an optional Throwable, or a caller-supplied type; a null value, bundle or throwable is
 * simply not set on the builder.
 */
package app.analytics

import android.os.Bundle
import com.dalrera.android.services.common.api.data.Event
import config.api.ReportObserver
import org.slf4j.LoggerFactory

object EventLogger {
    private val logger = LoggerFactory.getLogger(EventLogger::class.java)

    fun logEvent(eventRepository: ReportObserver, key: String? = null, value: String? = null, bundle: Bundle? = null) {
        // The key may be null here and is passed on as is, whereas logError requires one.
        val builder = Event.builder().setType("dalrera-tv").setKey(key)
        value?.let {
            builder.setValue(it)
        }
        bundle?.let {
            builder.setKvStore(it)
        }
        val event = builder.build()

        eventRepository.onEvent(event)
    }

    fun logError(eventRepository: ReportObserver, key: String, value: String? = null, t: Throwable? = null, bundle: Bundle? = null) {
        val builder = Event.builder().setErrorType().setKey(key)
        value?.let {
            builder.setValue(it)
        }
        bundle?.let {
            builder.setKvStore(it)
        }
        t?.let {
            builder.setThrowable(it)
        }
        val event = builder.build()

        eventRepository.onEvent(event)
    }

    fun logEventOfType(
        eventRepository: ReportObserver,
        type: String,
        key: String? = null,
        value: String? = null,
        bundle: Bundle? = null
    ) {
        val builder = Event.builder().setType(type).setKey(key)
        value?.let {
            builder.setValue(it)
        }
        bundle?.let {
            builder.setKvStore(it)
        }
        eventRepository.onEvent(builder.build())
    }
}
