/*
 * Stand-in for the device's audio decoder, which these machines lack: registers with
 * Robolectric's MediaCodec shadows an AAC decoder that passes its input through, so that the
 * player selects the audio track of the stand-in streams and loads them.
 */
package standin

import android.media.MediaFormat
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList

object Decoders {
    private const val AAC_DECODER = "c2.standin.aac.decoder"

    fun installAac() {
        val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, Fmp4.SAMPLE_RATE, 2)
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder()
                .setName(AAC_DECODER)
                .setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).build())
                .build()
        )
        ShadowMediaCodec.addDecoder(AAC_DECODER, ShadowMediaCodec.CodecConfig(4096, 8192) { input, output -> output.put(input) })
    }
}
