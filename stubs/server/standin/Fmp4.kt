/*
 * Stand-in media for the player's tests: writes the small fragmented-MP4 DASH streams that the
 * StreamHandler serves (an AAC audio track in 2-second segments, its manifest, and the Widevine
 * protection signalled in the manifest). The audio frames are placeholders: these machines have
 * no decoder, and the tests judge the app by what it requests, not by what it renders.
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
    val WIDEVINE: UUID = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed")

    private class Box(val type: String) {
        val bytes = ByteArrayOutputStream()
        val out = DataOutputStream(bytes)
        fun full(version: Int, flags: Int) = apply { out.writeInt((version shl 24) or flags) }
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

    /** The Widevine pssh box whose data names the content [contentId]. */
    fun pssh(contentId: String): ByteArray = box("pssh") {
        writeInt(0)
        writeLong(WIDEVINE.mostSignificantBits); writeLong(WIDEVINE.leastSignificantBits)
        val data = contentId.toByteArray()
        writeInt(data.size); write(data)
    }.build()

    /** The initialisation segment: one AAC track, fragmented. */
    fun initSegment(): ByteArray {
        val ftyp = box("ftyp") { writeBytes("iso6"); writeInt(0); writeBytes("iso6"); writeBytes("dash") }
        val mvhd = box("mvhd") {
            writeInt(0); writeInt(0); writeInt(0); writeInt(1000); writeInt(0)
            writeInt(0x00010000); writeShort(0x0100); writeShort(0); writeInt(0); writeInt(0)
            matrix(); repeat(6) { writeInt(0) }; writeInt(2)
        }
        val tkhd = box("tkhd") {
            writeInt(7); writeInt(0); writeInt(0); writeInt(1); writeInt(0); writeInt(0)
            writeInt(0); writeInt(0); writeShort(0); writeShort(0); writeShort(0x0100); writeShort(0)
            matrix(); writeInt(0); writeInt(0)
        }
        val mdhd = box("mdhd") { writeInt(0); writeInt(0); writeInt(0); writeInt(SAMPLE_RATE); writeInt(0); writeShort(0x55C4); writeShort(0) }
        val hdlr = box("hdlr") { writeInt(0); writeInt(0); writeBytes("soun"); repeat(3) { writeInt(0) }; writeBytes("SoundHandler"); writeByte(0) }
        val esds = box("esds") {
            writeInt(0)
            // ES_Descriptor > DecoderConfigDescriptor (AAC, audio) > DecoderSpecificInfo (AAC-LC,
            // 44.1 kHz, stereo), then the SL config.
            write(byteArrayOf(0x03, 25, 0, 1, 0, 0x04, 17, 0x40, 0x15, 0, 0, 0, 0, 1, 0xF4.toByte(), 0, 0, 1, 0xF4.toByte(), 0, 0x05, 2, 0x12, 0x10, 0x06, 1, 0x02))
        }
        val mp4a = box("mp4a") {
            repeat(6) { writeByte(0) }; writeShort(1); writeInt(0); writeInt(0)
            writeShort(2); writeShort(16); writeShort(0); writeShort(0); writeInt(SAMPLE_RATE shl 16)
        }.add(esds)
        val stsd = box("stsd") { writeInt(0); writeInt(1) }.add(mp4a)
        val stbl = box("stbl").add(stsd)
            .add(box("stts") { writeInt(0); writeInt(0) })
            .add(box("stsc") { writeInt(0); writeInt(0) })
            .add(box("stsz") { writeInt(0); writeInt(0); writeInt(0) })
            .add(box("stco") { writeInt(0); writeInt(0) })
        val dinf = box("dinf").add(box("dref") { writeInt(0); writeInt(1) }.add(box("url ") { writeInt(1) }))
        val minf = box("minf").add(box("smhd") { writeInt(0); writeInt(0) }).add(dinf).add(stbl)
        val trak = box("trak").add(tkhd).add(box("mdia").add(mdhd).add(hdlr).add(minf))
        val mvex = box("mvex").add(box("trex") { writeInt(0); writeInt(1); writeInt(1); writeInt(0); writeInt(0); writeInt(0) })
        val moov = box("moov").add(mvhd).add(trak).add(mvex)
        return ftyp.build() + moov.build()
    }

    /** Media segment [number] (from 1): the frames of its 2 seconds. */
    fun mediaSegment(number: Int): ByteArray {
        val frames = SEGMENT_SEC * SAMPLE_RATE / FRAME_SAMPLES
        val frame = ByteArray(8) { (number + it).toByte() }
        val baseTime = (number - 1).toLong() * frames * FRAME_SAMPLES
        fun moof(dataOffset: Int) = box("moof")
            .add(box("mfhd") { writeInt(0); writeInt(number) })
            .add(box("traf")
                .add(box("tfhd") { writeInt(0x020000); writeInt(1) })
                .add(box("tfdt") { writeInt(1 shl 24); writeLong(baseTime) })
                .add(box("trun") {
                    writeInt(0x000301); writeInt(frames); writeInt(dataOffset)
                    repeat(frames) { writeInt(FRAME_SAMPLES); writeInt(frame.size) }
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
        return """<?xml version="1.0" encoding="UTF-8"?>
<MPD xmlns="urn:mpeg:dash:schema:mpd:2011" xmlns:cenc="urn:mpeg:cenc:2013" type="static" mediaPresentationDuration="PT${durationSec}S" minBufferTime="PT2S" profiles="urn:mpeg:dash:profile:isoff-live:2011">
  <Period id="0" start="PT0S">
    <AdaptationSet mimeType="audio/mp4" lang="fra" segmentAlignment="true">$protection
      <Representation id="audio" codecs="mp4a.40.2" bandwidth="128000" audioSamplingRate="$SAMPLE_RATE">
        <SegmentTemplate timescale="$SAMPLE_RATE" initialization="init.mp4" media="seg-${'$'}Number${'$'}.m4s" startNumber="1" duration="${SEGMENT_SEC * SAMPLE_RATE}"/>
      </Representation>
    </AdaptationSet>
  </Period>
</MPD>
"""
    }
}
