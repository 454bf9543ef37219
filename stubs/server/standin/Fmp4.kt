/*
 * Stand-in media for the player's tests: writes the small fragmented-MP4 DASH streams that the
 * StreamHandler serves (an AAC audio track and H.264 video tracks in two qualities, in 2-second
 * segments, their manifest, and the Widevine protection signalled in the manifest). The frames are
 * placeholders that the stand-in decoders (Decoders) take as they come: each video frame is one
 * length-prefixed NAL unit, as the track's avcC says, so the player's extractor reads it whole.
 */
package standin

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.util.Base64
import java.util.UUID

object Fmp4 {

    const val SAMPLE_RATE = 44100
    const val FRAME_SAMPLES = 1024
    const val SEGMENT_SEC = 2
    const val FPS = 25
    const val AUDIO = "audio"
    val WIDEVINE: UUID = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed")

    /** A video quality of every stream: representation id, size and bitrate. */
    class Video(val id: String, val width: Int, val height: Int, val bitrate: Int)

    val VIDEOS = listOf(Video("v352", 640, 352, 600_000), Video("v576", 1024, 576, 1_800_000))

    private class Box(val type: String) {
        val bytes = ByteArrayOutputStream()
        val out = DataOutputStream(bytes)
        fun add(child: Box) = apply { out.write(child.build()) }
        fun build(): ByteArray {
            val payload = bytes.toByteArray()
            val all = ByteArrayOutputStream()
            DataOutputStream(all).apply { writeInt(payload.size + 8); writeBytes(type); write(payload) }
            return all.toByteArray()
        }
    }

    private fun box(type: String, fill: DataOutputStream.() -> Unit = {}) = Box(type).apply { out.fill() }

    private fun DataOutputStream.matrix() {
        intArrayOf(0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000).forEach { writeInt(it) }
    }

    /** Writes H.264 parameter sets bit by bit (Exp-Golomb codes). */
    private class Bits {
        private val out = ByteArrayOutputStream()
        private var current = 0
        private var count = 0
        fun bit(b: Int) = apply {
            current = (current shl 1) or (b and 1); count++
            if (count == 8) { out.write(current); current = 0; count = 0 }
        }
        fun bits(value: Int, n: Int) = apply { for (i in n - 1 downTo 0) bit(value shr i) }
        fun ue(value: Int) = apply {
            val v = value + 1
            val len = 32 - Integer.numberOfLeadingZeros(v)
            repeat(len - 1) { bit(0) }
            bits(v, len)
        }
        fun se(value: Int) = ue(if (value > 0) 2 * value - 1 else -2 * value)
        fun trailing(): ByteArray { bit(1); while (count != 0) bit(0); return out.toByteArray() }
    }

    /** A baseline-profile sequence parameter set for [width] x [height] (multiples of 16). */
    private fun sps(width: Int, height: Int): ByteArray = byteArrayOf(0x67, 66, 0xC0.toByte(), 30) +
        Bits().ue(0).ue(0).ue(2).ue(1).bit(0).ue(width / 16 - 1).ue(height / 16 - 1)
            .bit(1).bit(1).bit(0).bit(0).trailing()

    private fun pps(): ByteArray = byteArrayOf(0x68) +
        Bits().ue(0).ue(0).bit(0).bit(0).ue(0).ue(0).ue(0).bit(0).bits(0, 2)
            .se(0).se(0).se(0).bit(1).bit(0).bit(0).trailing()

    /** The Widevine pssh box whose data names the content [contentId]. */
    fun pssh(contentId: String): ByteArray = box("pssh") {
        writeInt(0)
        writeLong(WIDEVINE.mostSignificantBits); writeLong(WIDEVINE.leastSignificantBits)
        // The pssh data is the raw bytes of the content id, whereas a real Widevine pssh carries a
        // serialized WidevinePsshData protobuf; this version-0 box also lists no key ids, and
        // LicenseHandler.contentOf reads the id back from exactly this layout (size 24 bytes after
        // the box type, data 4 bytes later).
        val data = contentId.toByteArray()
        writeInt(data.size); write(data)
    }.build()

    private fun timescale(representation: String) = if (representation == AUDIO) SAMPLE_RATE else 90000

    /** The initialisation segment of [representation] (AUDIO or a video id): one track, fragmented. */
    fun initSegment(representation: String): ByteArray {
        val video = VIDEOS.firstOrNull { it.id == representation }
        val ftyp = box("ftyp") { writeBytes("iso6"); writeInt(0); writeBytes("iso6"); writeBytes("dash") }
        val mvhd = box("mvhd") {
            writeInt(0); writeInt(0); writeInt(0); writeInt(1000); writeInt(0)
            writeInt(0x00010000); writeShort(0x0100); writeShort(0); writeInt(0); writeInt(0)
            matrix(); repeat(6) { writeInt(0) }; writeInt(2)
        }
        val tkhd = box("tkhd") {
            writeInt(7); writeInt(0); writeInt(0); writeInt(1); writeInt(0); writeInt(0)
            writeInt(0); writeInt(0); writeShort(0); writeShort(0); writeShort(if (video == null) 0x0100 else 0); writeShort(0)
            matrix(); writeInt((video?.width ?: 0) shl 16); writeInt((video?.height ?: 0) shl 16)
        }
        val mdhd = box("mdhd") { writeInt(0); writeInt(0); writeInt(0); writeInt(timescale(representation)); writeInt(0); writeShort(0x55C4); writeShort(0) }
        val hdlr = box("hdlr") {
            writeInt(0); writeInt(0); writeBytes(if (video == null) "soun" else "vide"); repeat(3) { writeInt(0) }
            writeBytes(if (video == null) "SoundHandler" else "VideoHandler"); writeByte(0)
        }
        val entry = if (video == null) {
            val esds = box("esds") {
                writeInt(0)
                // ES_Descriptor > DecoderConfigDescriptor (AAC, audio) > DecoderSpecificInfo
                // (AAC-LC, 44.1 kHz, stereo), then the SL config.
                write(byteArrayOf(0x03, 25, 0, 1, 0, 0x04, 17, 0x40, 0x15, 0, 0, 0, 0, 1, 0xF4.toByte(), 0, 0, 1, 0xF4.toByte(), 0, 0x05, 2, 0x12, 0x10, 0x06, 1, 0x02))
            }
            box("mp4a") {
                repeat(6) { writeByte(0) }; writeShort(1); writeInt(0); writeInt(0)
                writeShort(2); writeShort(16); writeShort(0); writeShort(0); writeInt(SAMPLE_RATE shl 16)
            }.add(esds)
        } else {
            val sps = sps(video.width, video.height)
            val pps = pps()
            val avcC = box("avcC") {
                write(byteArrayOf(1, sps[1], sps[2], sps[3], 0xFF.toByte(), 0xE1.toByte()))
                writeShort(sps.size); write(sps); writeByte(1); writeShort(pps.size); write(pps)
            }
            box("avc1") {
                repeat(6) { writeByte(0) }; writeShort(1); writeShort(0); writeShort(0); repeat(3) { writeInt(0) }
                writeShort(video.width); writeShort(video.height); writeInt(0x00480000); writeInt(0x00480000)
                writeInt(0); writeShort(1); repeat(32) { writeByte(0) }; writeShort(0x0018); writeShort(-1)
            }.add(avcC)
        }
        val stsd = box("stsd") { writeInt(0); writeInt(1) }.add(entry)
        val stbl = box("stbl").add(stsd)
            .add(box("stts") { writeInt(0); writeInt(0) })
            .add(box("stsc") { writeInt(0); writeInt(0) })
            .add(box("stsz") { writeInt(0); writeInt(0); writeInt(0) })
            .add(box("stco") { writeInt(0); writeInt(0) })
        val dinf = box("dinf").add(box("dref") { writeInt(0); writeInt(1) }.add(box("url ") { writeInt(1) }))
        val header = if (video == null) box("smhd") { writeInt(0); writeInt(0) } else box("vmhd") { writeInt(1); writeLong(0) }
        val minf = box("minf").add(header).add(dinf).add(stbl)
        val trak = box("trak").add(tkhd).add(box("mdia").add(mdhd).add(hdlr).add(minf))
        val mvex = box("mvex").add(box("trex") { writeInt(0); writeInt(1); writeInt(1); writeInt(0); writeInt(0); writeInt(0) })
        val moov = box("moov").add(mvhd).add(trak).add(mvex)
        return ftyp.build() + moov.build()
    }

    /** Media segment [number] (from 1) of [representation]: the frames of its 2 seconds. */
    fun mediaSegment(representation: String, number: Int): ByteArray {
        val audio = representation == AUDIO
        val frames = if (audio) SEGMENT_SEC * SAMPLE_RATE / FRAME_SAMPLES else SEGMENT_SEC * FPS
        val duration = if (audio) FRAME_SAMPLES else 90000 / FPS
        // A video frame is one IDR slice NAL unit, behind its 4-byte length (avcC's length size).
        val frame = if (audio) ByteArray(8) { (number + it).toByte() }
        else byteArrayOf(0, 0, 0, 28, 0x65) + ByteArray(27) { (number + it).toByte() }
        val baseTime = (number - 1).toLong() * SEGMENT_SEC * timescale(representation)
        fun moof(dataOffset: Int) = box("moof")
            .add(box("mfhd") { writeInt(0); writeInt(number) })
            .add(box("traf")
                .add(box("tfhd") { writeInt(0x020000); writeInt(1) })
                .add(box("tfdt") { writeInt(1 shl 24); writeLong(baseTime) })
                .add(box("trun") {
                    writeInt(0x000301); writeInt(frames); writeInt(dataOffset)
                    repeat(frames) { writeInt(duration); writeInt(frame.size) }
                })).build()
        val moofSize = moof(0).size
        val mdat = box("mdat") { repeat(frames) { write(frame) } }.build()
        return moof(moofSize + 8) + mdat
    }

    /**
     * The DASH manifest of a stream of [durationSec] seconds; with a [contentId], the stream is
     * signalled as Widevine-protected with that content's pssh.
     */
    fun manifest(durationSec: Int, contentId: String?): String {
        val protection = contentId?.let {
            """
      <ContentProtection schemeIdUri="urn:mpeg:dash:mp4protection:2011" value="cenc"/>
      <ContentProtection schemeIdUri="urn:uuid:$WIDEVINE"><cenc:pssh>${Base64.getEncoder().encodeToString(pssh(it))}</cenc:pssh></ContentProtection>"""
        }.orEmpty()
        val template = "initialization=\"${'$'}RepresentationID${'$'}/init.mp4\" media=\"${'$'}RepresentationID${'$'}/seg-${'$'}Number${'$'}.m4s\" startNumber=\"1\""
        val videos = VIDEOS.joinToString("\n") {
            """      <Representation id="${it.id}" codecs="avc1.42C01E" bandwidth="${it.bitrate}" width="${it.width}" height="${it.height}" frameRate="$FPS"/>"""
        }
        return """<?xml version="1.0" encoding="UTF-8"?>
<MPD xmlns="urn:mpeg:dash:schema:mpd:2011" xmlns:cenc="urn:mpeg:cenc:2013" type="static" mediaPresentationDuration="PT${durationSec}S" minBufferTime="PT2S" profiles="urn:mpeg:dash:profile:isoff-live:2011">
  <Period id="0" start="PT0S">
    <AdaptationSet mimeType="video/mp4" segmentAlignment="true">$protection
      <SegmentTemplate timescale="90000" duration="${SEGMENT_SEC * 90000}" $template/>
$videos
    </AdaptationSet>
    <AdaptationSet mimeType="audio/mp4" lang="fra" segmentAlignment="true">$protection
      <SegmentTemplate timescale="$SAMPLE_RATE" duration="${SEGMENT_SEC * SAMPLE_RATE}" $template/>
      <Representation id="$AUDIO" codecs="mp4a.40.2" bandwidth="128000" audioSamplingRate="$SAMPLE_RATE"/>
    </AdaptationSet>
  </Period>
</MPD>
"""
    }
}
