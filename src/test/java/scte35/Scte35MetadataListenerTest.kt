/*
 * Checks that `Scte35MetadataListener` turns Media3 `EventMessage` metadata into `ScteEvent`s when
 * its scheme is the SCTE-35 XML one. Events and play-state changes go through a
 * `MultiPlayerListener` to the single listener registered here. That listener records what it
 * receives in two lists.
 */
package scte35

import android.app.Application
import androidx.media3.common.Metadata
import androidx.media3.extractor.metadata.emsg.EventMessage
import media.player.MediaPlayer
import media.player.ScteEvent
import media.player.ScteEventType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import player.exo.MultiPlayerListener

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class Scte35MetadataListenerTest {

    /**
     * Every `onScteEvent` payload, in order of arrival.
     */
    private val events = mutableListOf<ScteEvent>()
    /**
     * Every `onIsPlayingChanged` value, in order of arrival.
     */
    private val playing = mutableListOf<Boolean>()
    private val dispatcher = MultiPlayerListener().apply {
        addListener(object : MediaPlayer.MediaPlayerListener {
            override fun onError(error: MediaPlayer.PlayerError, exception: Exception) {}
            override fun onVideoSizeChanged(width: Int, height: Int, pixelAspectRatio: Float) {}
            override fun onStateChanged(state: MediaPlayer.PlaybackState) {}
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                playing.add(isPlaying)
            }
            override fun onScteEvent(position: Long, event: ScteEvent) {
                events.add(event)
            }
        })
    }

    /**
     * The message has scheme [scheme], empty value, duration 0 and id 7. Its payload is XML with
     * one segmentation descriptor of type [typeId], a 30-second duration and event id 12.
     */
    private fun message(scheme: String, typeId: Int) = EventMessage(
        scheme, "", 0, 7,
        """<scte35:SpliceInfoSection><scte35:SegmentationDescriptor segmentationTypeId="$typeId" segmentationDuration="PT30S" segmentationEventId="12"/>L0FEVkVSVA==</scte35:SpliceInfoSection>""".toByteArray()
    )

    @Test
    fun anAdBreakMarkerOfTheStreamIsReported() {
        Scte35MetadataListener(dispatcher).onMetadata(Metadata(message("urn:scte:scte35:2013:xml", 34)))

        // Type 34 maps to `BREAK_START`, PT30S to 30_000 ms, and 7 is the message id. The
        // element's text content is passed through as it is.
        assertEquals(listOf(ScteEvent(7, ScteEventType.BREAK_START, 30_000, "L0FEVkVSVA==")), events)
        // A break start makes the dispatcher report playing as true, once.
        assertEquals(listOf(true), playing)
    }

    @Test
    fun anEndMarkerWithoutDurationIsReported() {
        Scte35MetadataListener(dispatcher).onMetadata(Metadata(EventMessage(
            "urn:scte:scte35:2013:xml", "", 0, 7,
            """<scte35:SpliceInfoSection><scte35:SegmentationDescriptor segmentationTypeId="35" segmentationEventId="12"/>L0FEVkVSVA==</scte35:SpliceInfoSection>""".toByteArray()
        )))

        // Type 35 maps to `BREAK_END`. With no `segmentationDuration`, the duration is -1.
        assertEquals(listOf(ScteEvent(7, ScteEventType.BREAK_END, -1, "L0FEVkVSVA==")), events)
    }

    @Test
    fun otherSchemesAreNotMarkers() {
        Scte35MetadataListener(dispatcher).onMetadata(Metadata(message("urn:other:scheme", 34)))

        assertEquals(emptyList<ScteEvent>(), events)
        // A message of any other scheme yields no event, but playing is reported as false once.
        assertEquals(listOf(false), playing)
    }
}
