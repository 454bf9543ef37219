/*
 * Holds an event as an immutable Parcelable record, usually assembled through the fluent Builder:
 * a type, key and value, three string bundles, optional context strings, a duration and two flags.
 * Builder setters only store state. build() then works out the final value from the stored value,
 * throwable and duration, puts in a default type, truncates the strings in each builder bundle and
 * copies them into the event's own bundles. The private Formatter2 helpers produce the text labels
 * (source:code values, ws_ prefixes, exception suffixes, stack traces) used by both the setters
 * and the static helpers on the Builder companion. writeToParcel and CREATOR must keep exactly the
 * same field order and encoding, or an event will not survive a Parcel round trip.
 */
package com.dalrera.android.services.common.api.data

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import org.slf4j.LoggerFactory

/**
 * Record of an event
 *
 * @property type Type of the event
 * @property key Key tag
 * @property value Value tag
 * @property kvStore Key values
 * @property anonymousKvStore Anonymous key values
 * @property verboseKvStore Verbose key values
 * @property identity Unique identification of an object or an instance of an object the Event concern
 * @property line The line required for the context of this event
 * @property order The order id associated with the event
 * @property durationInMs Duration in milliseconds associated with the event
 * @property isExplicitReport True if requested to report
 * @property triggerRealtimeTagsUpload True if the tags upload should be triggered right away
 */
class Event(
    val type: String,
    val key: String,
    val value: String?,
    val kvStore: Bundle = Bundle(),
    val anonymousKvStore: Bundle = Bundle(),
    val verboseKvStore: Bundle = Bundle(),
    val identity: String?,
    val line: String?,
    val order: String?,
    val durationInMs: Int?,
    val isExplicitReport: Boolean = false,
    val triggerRealtimeTagsUpload: Boolean = true
) : Parcelable {

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Event> = object : Parcelable.Creator<Event> {
            override fun createFromParcel(parcel: Parcel): Event {
                // Fields are read in exactly the order writeToParcel writes them. The non-null
                // assertions hold because type, key and the three bundles are non-null properties
                // and are therefore always written. For durationInMs a flag is read first, and the
                // value is read only when the flag is non-zero, so a stored duration of 0 comes
                // back as 0, not null.
                return Event(
                    type = parcel.readString()!!,
                    key = parcel.readString()!!,
                    value = parcel.readString(),
                    kvStore = parcel.readBundle(Event::class.java.classLoader)!!,
                    anonymousKvStore = parcel.readBundle(Event::class.java.classLoader)!!,
                    verboseKvStore = parcel.readBundle(Event::class.java.classLoader)!!,
                    identity = parcel.readString(),
                    line = parcel.readString(),
                    order = parcel.readString(),
                    durationInMs = if (parcel.readInt() == 0) null else parcel.readInt(),
                    isExplicitReport = parcel.readInt() != 0,
                    triggerRealtimeTagsUpload = parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<Event?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Keys in kvStore that setErrorMessage, setThrowable and setInfo fill in.
         */
        const val KV_KEY_ERROR_MESSAGE = "error_message"
        const val KV_KEY_STACK = "stack"
        const val KV_KEY_INFO = "info"

        /**
         * Result codes meant for setWsResult.
         */
        const val WS_RESULT_SUCCESS = 0
        const val WS_RESULT_FAILURE = 1

        /**
         * Source kinds that Formatter2's label functions understand; any other number yields no
         * label.
         */
        const val VALUE_TYPE_HTTP = 0
        const val VALUE_TYPE_NETWORK = 1
        const val VALUE_TYPE_WEBSERVICE = 2
        const val VALUE_TYPE_APP = 3

        /**
         * Get a new Event Builder
         *
         * @return An Event Builder
         */
        @JvmStatic
        fun builder(): Builder {
            return Builder()
        }

        /**
         * Top of the 0..10 range used by setValueScaled.
         */
        private const val VALUES_SCALE_NUMBER_DEF = 10

        /**
         * Character caps: at build time each String in a builder bundle is cut to the STRING
         * length, and a formatted stack trace is cut to the STACK length before it is stored.
         */
        private const val CONSTRAINTS_MAX_LENGTH_STRING = 1000
        private const val CONSTRAINTS_MAX_LENGTH_STACK = 1000
    }

    /** Builder for [Event] */
    class Builder {
        /**
         * An empty type is replaced by "unknownType" in build, so a builder whose type was never
         * set, or was set to null, still yields a non-empty type.
         */
        private var type = ""
        private var key = ""
        private var value: String? = null
        /**
         * Kept apart from the stack entry so that build can append the exception's simple class
         * name to value.
         */
        private var throwable: Throwable? = null
        /**
         * Bundles stay null until first needed; build copies only the non-null ones into the
         * event's own default bundles.
         */
        private var kvStore: Bundle? = null
        private var anonymousKvStore: Bundle? = null
        private var verboseKvStore: Bundle? = null
        private var identity: String? = null
        private var line: String? = null
        private var order: String? = null
        private var durationInMs: Int? = null
        private var explicitReportOnly: Boolean = false
        private var triggerRealtimeTagsUpload: Boolean = true

        fun setType(type: String?): Builder {
            this.type = type ?: ""
            return this
        }

        fun setErrorType(): Builder {
            this.type = "error"
            return this
        }

        fun setUserActionType(): Builder {
            this.type = "user_action"
            return this
        }

        fun setViewType(): Builder {
            this.type = "view"
            return this
        }

        /**
         * A null type gives an empty type, which build later turns into "unknownType"; "billing"
         * becomes "ws_billing".
         */
        fun setWsType(type: String?): Builder {
            this.type = Formatter2.prefixWsType(type)
            return this
        }

        fun setKey(key: String?): Builder {
            this.key = key ?: ""
            return this
        }

        fun setWsResult(wsResult: Int): Builder {
            // The literal 0 matches WS_RESULT_SUCCESS; every other code, not only
            // WS_RESULT_FAILURE, gives the key "error".
            this.key = if (wsResult == 0) "ok" else "error"
            return this
        }

        /** Set value from a "source:code" pair */
        fun setSourceAndCode(source: Int, code: Int): Builder {
            // An unknown source gives null, and then any earlier value is kept rather than
            // cleared. For example, VALUE_TYPE_HTTP with code 404 gives "http:404", while
            // VALUE_TYPE_NETWORK ignores the code and gives "net".
            Formatter2.sourceLabel(source = source, code = code)?.let {
                this.value = it
            }
            return this
        }

        /** Set value from a "source:code" pair */
        fun setSourceWithCode(source: Int, code: String?): Builder {
            // Same mapping with a text code; a null code leaves the part after the colon empty, as
            // in "ws:".
            Formatter2.sourceLabelWithText(source = source, code = code)?.let {
                this.value = it
            }
            return this
        }

        fun setValue(value: String?): Builder {
            this.value = value
            return this
        }

        fun setNetworkSource(): Builder {
            Formatter2.sourceLabelWithText(source = VALUE_TYPE_NETWORK)?.let {
                this.value = it
            }
            return this
        }

        /** Set value as [value] scaled from 0..[maxValue] to 0..10 */
        fun setValueScaled(value: Int, maxValue: Int): Builder {
            // Integer division both scales and truncates: 7 of a max of 20 gives 70/20 = 3. Values
            // above maxValue are clamped first, so 30 of 20 gives 10. A maxValue of 0 leaves value
            // untouched, which avoids dividing by zero.
            if (maxValue != 0) {
                this.value = "${minOf(value, maxValue) * VALUES_SCALE_NUMBER_DEF / maxValue}"
            }
            return this
        }

        fun putKeyValue(key: String, value: String?): Builder {
            // A null or empty value removes the key instead of storing it. If the builder has no
            // bundle yet, removal returns early without creating one. putAnonymousKeyValue and
            // putVerboseKeyValue follow the same rules for their own bundles.
            val kvStore: Bundle = if (!TextUtils.isEmpty(value)) {
                val kvStore = this.kvStore
                    ?: Bundle()
                kvStore.putString(key, value)
                kvStore
            } else {
                (this.kvStore ?: return this)
                    .apply { remove(key) }
            }
            this.kvStore = kvStore
            return this
        }

        fun setKvStore(kvStore: Bundle?): Builder {
            this.kvStore = kvStore
            return this
        }

        fun setAnonymousKvStore(anonymousKvStore: Bundle?): Builder {
            this.anonymousKvStore = anonymousKvStore
            return this
        }

        fun setVerboseKvStore(verboseKvStore: Bundle?): Builder {
            this.verboseKvStore = verboseKvStore
            return this
        }

        fun setDurationInMs(durationInMs: Int?): Builder {
            this.durationInMs = durationInMs
            return this
        }

        fun setExplicitReportOnly(explicitReportOnly: Boolean): Builder {
            this.explicitReportOnly = explicitReportOnly
            return this
        }

        fun setErrorMessage(errorString: String?): Builder {
            return putKeyValue(KV_KEY_ERROR_MESSAGE, errorString)
        }

        fun setThrowable(throwable: Throwable?): Builder {
            this.throwable = throwable

            // The stack text goes into kvStore under KV_KEY_STACK. A null throwable yields null,
            // which removes any earlier stack entry and also clears the stored throwable, so build
            // then appends no exception name.
            return putKeyValue(KV_KEY_STACK, Formatter2.formatStackTrace(throwable))
        }

        fun setInfo(info: String?): Builder {
            return putKeyValue(KV_KEY_INFO, info)
        }

        fun putAnonymousKeyValue(key: String, value: String?): Builder {
            val anonymousKvStore: Bundle = if (!TextUtils.isEmpty(value)) {
                val anonyKvStore = this.anonymousKvStore
                    ?: Bundle()
                anonyKvStore.putString(key, value)
                anonyKvStore
            } else {
                (this.anonymousKvStore ?: return this)
                    .apply { remove(key) }
            }
            this.anonymousKvStore = anonymousKvStore
            return this
        }

        fun putVerboseKeyValue(key: String, value: String?): Builder {
            val verboseKvStore: Bundle = if (!TextUtils.isEmpty(value)) {
                val verKvStore = this.verboseKvStore
                    ?: Bundle()
                verKvStore.putString(key, value)
                verKvStore
            } else {
                (this.verboseKvStore ?: return this)
                    .apply { remove(key) }
            }
            this.verboseKvStore = verboseKvStore
            return this
        }

        fun setIdentity(identity: String?): Builder {
            this.identity = identity
            return this
        }

        fun setLine(line: String?): Builder {
            this.line = line
            return this
        }

        fun setOrder(order: String?): Builder {
            this.order = order
            return this
        }

        fun setTriggerRealtimeTagsUpload(triggerRealtimeTagsUpload: Boolean): Builder {
            this.triggerRealtimeTagsUpload = triggerRealtimeTagsUpload
            return this
        }

        /**
         * The value is the stored value with ":ExceptionName" appended when a throwable is set, so
         * "http:500" with an IOException gives "http:500:IOException". Only when that result is
         * null, meaning no value and no throwable, is the duration used, with 4500 ms giving "4".
         * Each call makes a new Event.
         */
        fun build(): Event =
            Event(
                type = type.takeIf { it.isNotEmpty() } ?: "unknownType",
                key = key,
                value = Formatter2.appendExceptionName(value, throwable)
                    ?: Formatter2.formatDurationSeconds(durationInMs),
                identity = identity,
                line = line,
                order = order,
                durationInMs = durationInMs,
                isExplicitReport = explicitReportOnly,
                triggerRealtimeTagsUpload = triggerRealtimeTagsUpload
            ).also { event ->
                kvStore
                    ?.apply { truncateStrings(this) }
                    ?.also { bundle ->
                        event.kvStore.putAll(bundle)
                    }
                // As with kvStore above, truncation rewrites the builder's own bundle in place
                // before copying, and that includes any Bundle handed in through the matching
                // setter.
                anonymousKvStore
                    ?.apply { truncateStrings(this) }
                    ?.also { bundle ->
                        event.anonymousKvStore.putAll(bundle)
                    }
                verboseKvStore
                    ?.apply { truncateStrings(this) }
                    ?.also { bundle ->
                        event.verboseKvStore.putAll(bundle)
                    }
            }

        /**
         * Stateless text helpers; the private constructor leaves only the companion functions
         * usable.
         */
        private class Formatter2 private constructor() {
            companion object {
                fun sourceLabel(source: Int, code: Int): String? =
                    when (source) {
                        VALUE_TYPE_HTTP -> "http:$code"
                        VALUE_TYPE_NETWORK -> "net"
                        VALUE_TYPE_WEBSERVICE -> "ws:$code"
                        VALUE_TYPE_APP -> "app:$code"
                        else -> null
                    }

                fun sourceLabelWithText(source: Int, code: String? = null): String? =
                    when (source) {
                        VALUE_TYPE_HTTP -> "http:${code.orEmpty()}"
                        VALUE_TYPE_NETWORK -> "net"
                        VALUE_TYPE_WEBSERVICE -> "ws:${code.orEmpty()}"
                        VALUE_TYPE_APP -> "app:${code.orEmpty()}"
                        else -> null
                    }

                /**
                 * With a throwable, the simple class name is prefixed with a colon and appended to
                 * value, with a null value treated as empty, so null plus IllegalStateException
                 * gives ":IllegalStateException". Without a throwable, the value passes through
                 * unchanged and may be null.
                 */
                fun appendExceptionName(value: String?, throwable: Throwable?): String? {
                    return throwable
                        ?.let { ":${it::class.java.simpleName}".takeIf { it.isNotEmpty() }?.let { suff -> "${value.orEmpty()}$suff" } }
                        ?: value
                }

                fun prefixWsType(type: String?): String {
                    return if (type != null) {
                        "ws_$type"
                    } else {
                        ""
                    }
                }

                /**
                 * Milliseconds become whole seconds by integer division. Results from 0 to 60
                 * print as numbers (59999 ms gives "59"), and any other result prints ">60".
                 */
                fun formatDurationSeconds(value: Int?): String? {
                    return if (value != null) {
                        val durationS = value / 1000
                        (if (durationS in 0..60) durationS else null)
                            ?.toString()
                            ?: ">60"
                    } else {
                        null
                    }
                }

                /**
                 * Writes the throwable's own toString line, then one line per stack frame, and
                 * cuts the text to CONSTRAINTS_MAX_LENGTH_STACK characters; the starting capacity
                 * of 256 only sizes the buffer.
                 */
                fun formatStackTrace(throwable: Throwable?): String? =
                    throwable?.run {
                        StringBuilder(256)
                            .apply {
                                append(this@run)
                                append("\n")
                                stackTrace.forEach { element ->
                                    append(element.toString())
                                    append("\n")
                                }
                            }
                            .apply {
                                setLength(minOf(length, CONSTRAINTS_MAX_LENGTH_STACK))
                            }
                            .toString()
                    }
            }
        }

        /**
         * Only String values are shortened, to their first CONSTRAINTS_MAX_LENGTH_STRING
         * characters; values of other types in the bundle are left as they are.
         */
        private fun truncateStrings(bundle: Bundle) {
            bundle.keySet()?.forEach { key ->
                if (bundle[key] is String) {
                    bundle.putString(key, (bundle[key] as String).take(CONSTRAINTS_MAX_LENGTH_STRING))
                }
            }
        }

        companion object {
            val logger = LoggerFactory.getLogger(Builder::class.java)

            /**
             * Gives callers outside the builder the same stack text that setThrowable stores.
             */
            @JvmStatic
            fun stackTraceOf(throwable: Throwable?): String? = Formatter2.formatStackTrace(throwable)

            /** The web service type of a report, "ws_<service>". */
            @JvmStatic
            fun formatWSType(type: String?): String = Formatter2.prefixWsType(type)

            /** The level part of a statistics error key, "stat<level>". */
            @JvmStatic
            fun formatStatLevel(level: Int): String = "stat$level"

            /** A statistics error key: the level, then the exception class, "stat1:UnknownHostException". */
            @JvmStatic
            fun formatStatError(level: String?, throwable: Throwable?): String? =
                Formatter2.appendExceptionName(level, throwable)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return super.toString()
    }

    /**
     * The field order here must match createFromParcel exactly; the two booleans are written as 1
     * or 0.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(type)
        out.writeString(key)
        out.writeString(value)
        out.writeBundle(kvStore)
        out.writeBundle(anonymousKvStore)
        out.writeBundle(verboseKvStore)

        out.writeString(identity)
        out.writeString(line)
        out.writeString(order)

        // A present duration is written as a 1 flag followed by its value, an absent one as a single 0
        val intValue = durationInMs?.let {
            out.writeInt(1)
            it
        } ?: 0
        out.writeInt(intValue)
        out.writeInt(if (isExplicitReport) 1 else 0)
        out.writeInt(if (triggerRealtimeTagsUpload) 1 else 0)
    }
}
