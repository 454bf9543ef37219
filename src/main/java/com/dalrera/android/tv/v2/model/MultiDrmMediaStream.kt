package com.dalrera.android.tv.v2.model

import android.net.Uri
import java.io.IOException
import java.io.ObjectInput
import java.io.ObjectOutput
import org.slf4j.LoggerFactory

/**
 * A mediastream to reference a drm mediastream and having the drm data available into
 * This object to store data, retrieve them (to redo a request) ...
 */
class MultiDrmMediaStream : MediaStream() {

    /**
     * List of drm media stream referenced into this multi drm.
     */
    var drmMediaStreams: List<DrmMediaStream> = ArrayList()
        private set

    /**
     * Update the list of media stream with change in it
     */
    private fun updateDrmMediaStreams(value: List<DrmMediaStream>) {
        // The default stream becomes the first DASH stream of the list (or none)
        drmMediaStream = value.firstOrNull { it.protocol == MediaStream.StreamProtocol.DASH }
        drmMediaStreams = value
    }

    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else if (other?.javaClass != MultiDrmMediaStream::class.java) {
            false
        } else {
            val mediaStream = other as MultiDrmMediaStream
            // Containment is checked both ways, so order and duplicates are ignored; fields
            // inherited from MediaStream are not compared.
            this.drmMediaStreams.containsAll(mediaStream.drmMediaStreams) && mediaStream.drmMediaStreams.containsAll(
                this.drmMediaStreams
            )
        }
    }

    override fun hashCode(): Int {
        return drmMediaStreams.toSet().hashCode()
    }

    /**
     * Playable as soon as any stream is listed, even when no DASH entry exists.
     */
    override fun lookPlayable() = drmMediaStreams.isNotEmpty()

    @Throws(IOException::class, ClassNotFoundException::class)
    override fun readExternal(objectInput: ObjectInput) {
        super.readExternal(objectInput)
        // Discards the int written by writeExternal; the reads must stay in the same order as the
        // writes.
        objectInput.readInt()

        val streams = objectInput.readObject()
        val drms = ArrayList<DrmMediaStream>()
        // Elements that are not DrmMediaStream are dropped; a stored object that is not a list
        // throws ClassCastException.
        for (media in streams as MutableList<*>) {
            if (media is DrmMediaStream) {
                drms.add(media)
            }
        }
        // Goes through updateDrmMediaStreams so the default DASH stream is recomputed after
        // reading.
        updateDrmMediaStreams(drms)
    }

    override fun toString(): String {
        return ""
    }

    @Throws(IOException::class)
    override fun writeExternal(out: ObjectOutput) {
        super.writeExternal(out)
        out.writeInt(1)
        out.writeObject(drmMediaStreams)
    }

    /**
     * Builder of MultiDrmMediaStream.
     */
    class Builder(private val multiDrmMediaStream: MultiDrmMediaStream) {
        private var drmMediaStream: DrmMediaStream? = null

        constructor() : this(MultiDrmMediaStream())

        fun build(): MultiDrmMediaStream {
            // Applied last, so an explicit stream overrides the first-DASH default picked by
            // setDrmMediaStreams, whatever the call order; null keeps that default.
            drmMediaStream?.let { multiDrmMediaStream.drmMediaStream = it }
            return multiDrmMediaStream
        }

        fun setDrmMediaStream(drmMediaStream: DrmMediaStream?): Builder {
            this.drmMediaStream = drmMediaStream
            return this
        }

        fun setDrmMediaStreams(drmMediaStreamList: List<DrmMediaStream>): Builder {
            // Also resets the default stream to the first DASH entry, or null if none.
            multiDrmMediaStream.updateDrmMediaStreams(drmMediaStreamList)
            return this
        }

        fun setEntitlementId(entitlementId: String?): Builder {
            multiDrmMediaStream.entitlementId = entitlementId
            return this
        }

        fun setMediaContent(mediaContent: MediaContent?): Builder {
            multiDrmMediaStream.mediaContent = mediaContent
            return this
        }

        fun setType(type: MediaStream.ContentType?): Builder {
            multiDrmMediaStream.type = type
            return this
        }

        fun setVastUri(uri: Uri?): Builder {
            multiDrmMediaStream.vastUri = uri
            return this
        }
    }

    companion object {
        private val logger = LoggerFactory.getLogger(MultiDrmMediaStream::class.java)

        private const val serialVersionUID = 2949138928598951549L

        /**
         * Return a builder to be used as an alternative to the constructor of MultiMediaStream
         */
        fun newBuilder(): Builder {
            return Builder()
        }

        /**
         * Return a builder to be used as an alternative to the constructor of MultiMediaStream
         */
        fun newBuilder(mediaStream: MultiDrmMediaStream): Builder {
            // The builder mutates the given instance itself, so changes show through that
            // reference.
            return Builder(mediaStream)
        }
    }
}
