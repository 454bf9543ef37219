/*
 * Stand-in for the device's decoders, which these machines lack: registers with Robolectric's
 * MediaCodec shadows an AAC and an H.264 decoder, so that the player selects the tracks of the
 * stand-in streams, loads and plays them: the H.264 decoder passes its input through, the AAC
 * decoder gives each frame's samples as silence, which the audio track plays out as its clock.
 */
package standin

import android.media.MediaCodecInfo
import android.media.MediaFormat
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList

object Decoders {
    private const val AAC_DECODER = "c2.standin.aac.decoder"
    private const val AVC_DECODER = "c2.standin.avc.decoder"

    /** Registers the AAC and H.264 decoders the stand-in streams need. */
    fun installAac() {
        install(AAC_DECODER, MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, Fmp4.SAMPLE_RATE, 2))
        install(AVC_DECODER, MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
    }

    private fun install(name: String, format: MediaFormat) {
        val capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
        if (format.getString(MediaFormat.KEY_MIME)!!.startsWith("video/")) {
            capabilities.setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible))
            capabilities.setProfileLevels(arrayOf(
                MediaCodecInfo.CodecProfileLevel().apply {
                    profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh
                    level = MediaCodecInfo.CodecProfileLevel.AVCLevel42
                },
                MediaCodecInfo.CodecProfileLevel().apply {
                    profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline
                    level = MediaCodecInfo.CodecProfileLevel.AVCLevel42
                }))
        }
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder()
                .setName(name)
                .setIsEncoder(false)
                .setCapabilities(capabilities.build())
                .build()
        )
        // Each AAC frame decodes to its FRAME_SAMPLES samples of 16-bit stereo silence, so the
        // audio track's clock runs as the frames' times say; video frames pass through.
        val audio = !format.getString(MediaFormat.KEY_MIME)!!.startsWith("video/")
        ShadowMediaCodec.addDecoder(name, ShadowMediaCodec.CodecConfig(65536, 65536) { input, output ->
            if (audio) { output.put(ByteArray(if (input.hasRemaining()) Fmp4.FRAME_SAMPLES * 4 else 0)); input.position(input.limit()) }
            else output.put(input)
        })
    }
}
