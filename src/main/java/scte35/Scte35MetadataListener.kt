/*
 * Turns timed metadata from a media3 player into SCTE-35 events for a MultiPlayerListener. Each
 * Metadata batch goes from onMetadata to processMetadata, which sends every EventMessage through
 * fromEventMessage. That method accepts two scheme URIs, reads the payload as UTF-8 and lets
 * parseSpliceEvent pull the segmentation type, duration and text out of the XML. Parsed events go
 * to the dispatcher one by one, and then the batch reports onIsPlayingChanged, true if any event
 * was a start type.
 */
package scte35

import android.text.TextUtils
import android.util.Base64
import androidx.media3.common.Metadata
import androidx.media3.common.Player
import androidx.media3.common.util.Util
import androidx.media3.extractor.metadata.emsg.EventMessage
import media.player.ScteEvent
import media.player.ScteEventType
import player.exo.MultiPlayerListener
import kotlin.text.Charsets
import org.slf4j.LoggerFactory
import java.io.IOException
import java.io.StringReader
import java.io.UnsupportedEncodingException
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

class Scte35MetadataListener(
    private var mediaPlayerListenerDispatcher: MultiPlayerListener
) : Player.Listener {

    companion object Scte35Parser {
        private val logger = LoggerFactory.getLogger(Scte35MetadataListener::class.java)

        /**
         * When false, fromEventMessage returns null for every message, even one with a matching
         * scheme.
         */
        private const val enabled: Boolean = true

        val charset = Charsets.UTF_8

        /**
         * Returns null for any other scheme URI, compared ignoring case, so callers treat null as
         * not an SCTE-35 message.
         */
        fun fromEventMessage(eventMessage: EventMessage): ScteEvent? {
            val eventMessageId = eventMessage.id
            val schemeIdUri = eventMessage.schemeIdUri
            val eventType: ScteEvent? = if (schemeIdUri.equals(
                    "urn:smpte:ul:060E2B34.01040101.01200900.00000000",
                    ignoreCase = true
                ) || schemeIdUri.equals(
                    "urn:scte:scte35:2013:xml",
                    ignoreCase = true
                )
            ) {
                if (enabled) {
                    try {
                        val messageData = eventMessage.messageData
                        // Bytes that are not valid UTF-8 are replaced by the String constructor
                        // rather than rejected.
                        val sile = String(messageData, Scte35Parser.charset)
                        parseSpliceEvent(eventMessageId, sile)
                    } catch (e: UnsupportedEncodingException) {
                        null
                    }
                }else{
                    null
                }
            } else {
                null
            }
            return eventType
        }

        /**
         * Walks the XML one pull-parser event at a time and keeps only the latest values. Each
         * matching descriptor tag overwrites type and duration, and each non-blank text node
         * overwrites value, so with several descriptors the last one wins. A parse or read error
         * stops the walk but still returns an event built from what was gathered, so malformed XML
         * still yields an event rather than an exception.
         */
        private fun parseSpliceEvent(eventMessageId: Long, scte35Xml: String): ScteEvent {
            var event: ScteEventType? = null
            var parserError: Exception? = null
            // -1 means no duration: it stays -1 when no descriptor is found or the descriptor
            // lacks segmentationDuration.
            var duration: Long = -1
            var value: String? = null
            var uuid: String
            try {
                val factory = XmlPullParserFactory.newInstance()
                factory.isNamespaceAware = false // Desactiva el namespace
                val parser = factory.newPullParser()
                val reader = StringReader(scte35Xml)
                parser.setInput(reader)
                var eventType = parser.eventType
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    when (eventType) {
                        XmlPullParser.START_TAG -> {
                            // Namespaces are off, so a prefixed tag arrives with its prefix in the
                            // name and needs its own match.
                            if ("SegmentationDescriptor".equals(parser.name, ignoreCase = true) ||
                                "scte35:SegmentationDescriptor".equals(
                                    parser.name,
                                    ignoreCase = true
                                )
                            ) {
                                val attributeDstId =
                                    parser.getAttributeValue(null, "segmentationTypeId")
                                // The id is compared as text, so only these exact decimal strings
                                // match, e.g. segmentationTypeId="34" gives BREAK_START; any other
                                // or missing value leaves event null.
                                event = if ("22".equals(attributeDstId, ignoreCase = true)) {
                                    ScteEventType.PROGRAM_RUNOVER_UNPLANNED
                                } else if ("34".equals(attributeDstId, ignoreCase = true)) {
                                    ScteEventType.BREAK_START
                                } else if ("35".equals(attributeDstId, ignoreCase = true)) {
                                    ScteEventType.BREAK_END
                                } else if ("48".equals(attributeDstId, ignoreCase = true)) {
                                    ScteEventType.PROVIDER_ADVERTISEMENT_START
                                } else if ("49".equals(attributeDstId, ignoreCase = true)) {
                                    ScteEventType.PROVIDER_ADVERTISEMENT_END
                                } else if ("52".equals(attributeDstId, ignoreCase = true)) {
                                    ScteEventType.PROVIDER_PLACEMENT_OPPORTUNITY_START
                                } else if ("53".equals(attributeDstId, ignoreCase = true)) {
                                    ScteEventType.PROVIDER_PLACEMENT_OPPORTUNITY_END
                                } else {
                                    null
                                }
                                val segmentationDuration =
                                    parser.getAttributeValue(null, "segmentationDuration")
                                // parseXsDuration turns an xs:duration string into milliseconds,
                                // e.g. PT30S gives 30000.
                                duration = if (segmentationDuration != null) Util
                                    .parseXsDuration(segmentationDuration) else -1
                                uuid = parser.getAttributeValue(null, "segmentationEventId") ?: ""
                                val segmentationEventId = uuid.toLongOrNull()
                            }
                            val attributeCount = parser.attributeCount
                            for (i in 0 until attributeCount) {
                                val attributeName = parser.getAttributeName(i)
                                val attributeValue = parser.getAttributeValue(i)
                            }
                        }

                        XmlPullParser.TEXT -> {
                            // Whitespace between tags also arrives as text; trimming and the
                            // emptiness check keep it from overwriting value.
                            val text = parser.text.trim()
                            if (!TextUtils.isEmpty(text)) {
                                try {
                                    val decoded = Base64.decode(text.trim(), Base64.DEFAULT)
                                } catch (e: IllegalArgumentException) {
                                    // Not valid Base64: the text is kept as it is
                                }
                                value = text
                            }
                        }
                    }
                    eventType = parser.next()
                }
            } catch (e: XmlPullParserException) {
                parserError = e
                null
            } catch (e: IOException) {
                parserError = e
                null
            }
            // A missing or unknown type becomes NOT_MANAGED, so the returned event always carries
            // a type.
            return ScteEvent(eventMessageId, event ?: ScteEventType.NOT_MANAGED, duration, value)
        }
    }

    fun processMetadata(metadata: Metadata) {
        // One wall-clock time is taken before the loop and shared by every event in the batch.
        val playerTimeMillis = System.currentTimeMillis()
        val length = metadata.length()
        // Set by the first start-type event and never cleared, so a later end event in the same
        // batch does not reset it.
        var existsScteEnd = false
        for (i in 0 until length) {
            val entry = metadata.get(i)
            if (entry is EventMessage) {
                val scteEvent = fromEventMessage(entry)
                if (scteEvent != null) {
                    // Each event is forwarded in batch order, before the start-type check.
                    mediaPlayerListenerDispatcher.onScteEvent(playerTimeMillis, scteEvent)
                    scteEvent.let { event ->
                        if (!existsScteEnd) {
                            when (event.type) {
                                ScteEventType.BREAK_START,
                                ScteEventType.PROVIDER_ADVERTISEMENT_START,
                                ScteEventType.PROVIDER_PLACEMENT_OPPORTUNITY_START -> {
                                    existsScteEnd = true

                                }
                                else -> {}
                            }
                        }
                    }
                }
            }
        }
        // Runs once per batch, even one with no SCTE events, which reports false; e.g. BREAK_END
        // then BREAK_START in one batch reports true.
        if (existsScteEnd) {
            mediaPlayerListenerDispatcher.onIsPlayingChanged(true)
        } else {
            mediaPlayerListenerDispatcher.onIsPlayingChanged(false)
        }
    }

    /**
     * All metadata handling is delegated to processMetadata.
     */
    override fun onMetadata(metadata: Metadata) {
        processMetadata(metadata)
    }
}
