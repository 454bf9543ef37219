/*
 * Mutable model of a playable video stream. The URI, protocol and protection live in a wrapped
 * DrmMediaStream, alongside VAST data, content type, entitlement id and a MediaContent. Builder
 * writes the non-URI fields straight into its target but creates the DrmMediaStream only in
 * build(), so setUri, setProtocol and setProtection take effect there. Equality and hashing look
 * only at the DrmMediaStream fields, while isSameStreamAs compares the MediaContent instead.
 * Externalizable serialization writes a version int and then the fields in a fixed order that
 * readExternal must mirror.
 */
package com.dalrera.android.tv.v2.model

import android.net.Uri
import app.parc.request.StringUtils
import java.io.Externalizable
import java.io.IOException
import java.io.ObjectInput
import java.io.ObjectOutput

/**
 * [MediaStream] is a data model class used to define a video stream
 * [streamProtection] default value is [StreamProtection.NONE]
 * [streamProtocol] default value is [StreamProtocol.UNKNOWN]
 *
 * Refer to [Builder] for object creation
 */
open class MediaStream : Externalizable {
    enum class ContentType(val value : String) {
        LIVE("live"),
        LIVE_RESTART("live_restart"),
        REPLAY("replay"),
        VOD("vod"),
        OTG("otg"),
        NPVR("npvr"),
        RADIO("radio"),
        OTHER("other");

        companion object {
            /**
             * Linear, case-sensitive search over the constants by their wire value; null or
             * unmatched input falls back to OTHER, so "vod" gives VOD but "VOD" gives OTHER.
             */
            fun fromValue(value : String?) : ContentType {
                value?.let {
                    values().forEach { type ->
                        if ( type.value == it) {
                            return type
                        }
                    }
                }
                return OTHER
            }
        }
    }

    enum class StreamProtocol(val value: String) {
        HLS("hls"), SS("ss"), DASH("dash"), UNKNOWN("unknown");

        companion object {
            /**
             * Same lookup as ContentType.fromValue, falling back to UNKNOWN.
             */
            fun fromValue(value : String?) : StreamProtocol {
                value?.let {
                    values().forEach { type ->
                        if ( type.value == it) {
                            return type
                        }
                    }
                }
                return UNKNOWN
            }
        }
    }
    enum class StreamProtection(val value: String) {
        WIDEVINE("wv"), PLAYREADY("pr"), NONE("none");

        companion object {
            /**
             * Matches the short codes, so "wv" gives WIDEVINE, while anything else, including
             * null, gives NONE.
             */
            fun fromValue(value : String?) : StreamProtection {
                value?.let {
                    values().forEach { type ->
                        if ( type.value == it) {
                            return type
                        }
                    }
                }
                return NONE
            }
        }
    }

    companion object {
        private const val serialVersionUID = 2949138928598951549L
        /**
         * Written as the first int of every serialized form.
         */
        const val EXTERNALIZABLE_VERSION = 1

        private val LOGGER: org.slf4j.Logger = org.slf4j.LoggerFactory.getLogger(MediaStream::class.java)

        fun newBuilder() : Builder = Builder()

        fun newBuilderFrom(mediaStream : MediaStream) : Builder = Builder(mediaStream)

        /**
         * Once both arguments are non-null, this delegates to isSameStreamAs, so the result then
         * depends only on MediaContent.
         */
        fun isSameStream(mediaStream1 : MediaStream?, mediaStream2 : MediaStream?) : Boolean {
            return when {
                // Streams are same if there is no stream
                mediaStream1 == null && mediaStream2 == null -> true
                // Streams are not same if one of them is null
                mediaStream1 == null || mediaStream2 == null -> false
                else -> mediaStream1.isSameStreamAs(mediaStream2)
            }
        }
    }

    var mediaContent: MediaContent? = null
        protected set

    // Vast attributes
    var vastUri: Uri? = null
        protected set

    var vastResponse: String? = null
        protected set

    // DashHD
    var isDashHD: Boolean = true



    // Entitlement id
    var entitlementId: String? = null
        protected set

    var type: ContentType? = null

    /**
     * Single source for the streamProtocol, streamProtection and streamUri getters below; it is
     * open so subclasses can override the accessor.
     */
    open var drmMediaStream : DrmMediaStream? = null
        protected set

    private fun stringToUri(uriString: String?): Uri? {
        return uriString?.let { Uri.parse(uriString) }
    }

    /**
     * The getter derives the value from drmMediaStream, so it reports UNKNOWN whenever
     * drmMediaStream is null.
     */
    var streamProtocol: StreamProtocol = StreamProtocol.UNKNOWN
        get() = drmMediaStream?.protocol ?: StreamProtocol.UNKNOWN
        private set

    /**
     * This parameter defines protection of the stream urls
     *
     * @see com.dalrera.android.tv.v2.model.MediaStream.StreamProtection Protection of stream
     */
    var streamProtection: StreamProtection = StreamProtection.NONE
        get() = drmMediaStream?.protection ?: StreamProtection.NONE
        private set

    /**
     * Getter for stream uri
     * @see the set stream uri in [Builder] to define the stream uri
     */
    var streamUri: Uri? = null
        get() = drmMediaStream?.uri
        private set

    /**
     * Base constructor. Not usable directly, refer to [MediaStream.newBuilder]
     */
    constructor()

    /**
     * Compare method to check if two MediaStream are same
     *
     * @param anotherStream Another MediaStream to compare
     */
    fun isSameStreamAs(anotherStream: MediaStream) : Boolean {
        // Returns false when either side lacks a MediaContent, so two streams without content are
        // not the same here, even though isSameStream treats two null streams as the same.
        return ((mediaContent != null && anotherStream.mediaContent != null) && (mediaContent!!.isSameMediaContentAs(anotherStream.mediaContent!!)))
    }

    /**
     * Override equals method
     */
    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            // Because javaClass is compared, a subclass instance never equals a plain MediaStream,
            // even when the stream fields are identical.
            other == null || javaClass != other.javaClass -> false
            else -> {
                val otherStream : MediaStream = other as MediaStream
                // Only stream uri, stream protocol and protection are used for equals comparison of two MediaStream
                when {
                    // Two streams that both lack a DrmMediaStream compare equal, because each of
                    // these checks compares null with null.
                    drmMediaStream?.uri != otherStream.drmMediaStream?.uri -> false
                    drmMediaStream?.protocol != otherStream.drmMediaStream?.protocol -> false
                    drmMediaStream?.protection != otherStream.drmMediaStream?.protection -> false
                    else -> true
                }
            }
        }
    }

    /**
     * Override hash code method
     */
    override fun hashCode(): Int {
        // Hashes the same three fields that equals compares, mapping a null DrmMediaStream to 0,
        // UNKNOWN and NONE.
        var result = drmMediaStream?.uri?.hashCode() ?: 0
        result = 31 * result + (drmMediaStream?.protocol ?: StreamProtocol.UNKNOWN).hashCode()
        result = 31 * result + (drmMediaStream?.protection ?: StreamProtection.NONE).hashCode()
        return result
    }

    /**
     * Override to string method
     */
    override fun toString(): String {
        return ""
    }

    /**
     * Method to look if the stream can be played
     */
    open fun lookPlayable() : Boolean {
        return when {
            // A stream counts as playable as soon as a URI exists; protocol and protection are not
            // checked.
            drmMediaStream?.uri != null -> true
            else -> false
        }
    }

    @Throws(IOException::class)
    override fun writeExternal(out: ObjectOutput) {
        // Wire order: version, stream URI, VAST URI, VAST response, protocol code, protection
        // code, type code, entitlement id, media content. readExternal reads in exactly this
        // order.
        out.writeInt(EXTERNALIZABLE_VERSION)
        out.writeObject(drmMediaStream?.uri?.toString())
        out.writeObject(vastUri?.toString())
        out.writeObject(vastResponse)
        // Protocol and protection are written as their short codes, not their enum names, so
        // fromValue reads them back; a missing DrmMediaStream writes UNKNOWN and NONE.
        out.writeObject((drmMediaStream?.protocol ?: StreamProtocol.UNKNOWN).value)
        out.writeObject((drmMediaStream?.protection ?: StreamProtection.NONE).value)
        out.writeObject(type?.value)
        out.writeObject(entitlementId)
        out.writeObject(mediaContent)
    }

    @Throws(IOException::class, ClassNotFoundException::class)
    override fun readExternal(objectInput: ObjectInput) {
        objectInput.readInt() // Version not used yet
        // The URI is kept in a local and becomes a DrmMediaStream only once protocol and
        // protection are read, because DrmMediaStream is immutable.
        val streamUri = stringToUri(objectInput.readObject() as String?)
        vastUri = stringToUri(objectInput.readObject() as String?)
        vastResponse = objectInput.readObject() as String?
        val streamProtocol = StreamProtocol.fromValue(objectInput.readObject() as String)
        val streamProtection = StreamProtection.fromValue(objectInput.readObject() as String)
        // After reading, type is never null, because a null or unknown code becomes OTHER.
        type = ContentType.fromValue(objectInput.readObject() as String?)

        // Without a URI no DrmMediaStream is created, so the protocol and protection just read are
        // dropped; licenseUrl is not serialized, so a restored stream has none.
        if(streamUri != null) {
            drmMediaStream = DrmMediaStream(streamUri, streamProtocol, streamProtection)
        }

        entitlementId = objectInput.readObject() as String?
        try {
            // If reading fails, mediaContent keeps its previous value, which is null for a freshly
            // constructed instance.
            mediaContent = objectInput.readObject() as MediaContent?
        }
        catch (exception : Exception) {
            // A media content that cannot be read is ignored
        }
    }

    /**
     * class MediaStream Builder
     * Use the [MediaStream.newBuilder] from [MediaStream] parent class to access [Builder]
     */
    class Builder {
        /**
         * The instance being filled; with newBuilderFrom it is the caller's own MediaStream, so
         * every setter mutates that object in place.
         */
        private var stream : MediaStream
        /**
         * uri, protocol and protection are held only here until build() applies them.
         */
        private var uri: Uri? =null
        private var protocol: StreamProtocol = StreamProtocol.UNKNOWN
        private var protection: StreamProtection = StreamProtection.NONE

        constructor() {
            this.stream = MediaStream()
        }

        constructor(mediaStream : MediaStream) {
            this.stream = mediaStream
        }

        fun setUri(uri: String): MediaStream.Builder {
            // Empty input clears the pending URI; since build() acts only on a non-null uri, the
            // stream's existing DrmMediaStream is then kept.
            this.uri = if (StringUtils.isNullOrEmpty(uri)) null else Uri.parse(uri)
            return this
        }

        fun setEntitlementId(entitlementId: String): Builder {
            this.stream.entitlementId = entitlementId
            return this
        }

        fun setType(type: ContentType): Builder {
            this.stream.type = type
            return this
        }

        /**
         * Sets the DrmMediaStream directly; a later build() with a URI set replaces it and keeps
         * only its licenseUrl.
         */
        fun setDrmMediaStream(drmMediaStream : DrmMediaStream?): Builder {
            this.stream.drmMediaStream = drmMediaStream
            return this
        }

        /**
         * Takes effect only if setUri also received a non-empty value before build().
         */
        fun setProtocol(streamProtocol: MediaStream.StreamProtocol): Builder {
            this.protocol = streamProtocol
            return this
        }

        /**
         * Configure the protection of stream
         */
        fun setProtection(streamProtection: MediaStream.StreamProtection): Builder {
            this.protection = streamProtection
            return this
        }

        fun setVastUri(vastUri: String): MediaStream.Builder {
            this.stream.vastUri = when {
                // An empty string gives null rather than an empty Uri.
                StringUtils.isNullOrEmpty(vastUri) -> null
                else -> Uri.parse(vastUri)
            }
            return this
        }

        fun setMediaContent(mediaContent: MediaContent): Builder {
            this.stream.mediaContent = mediaContent
            return this
        }

        /**
         * Method to get the built [MediaStream]
         */
        fun build() : MediaStream {
            // For example, a non-empty setUri plus setProtocol(DASH) yields a DrmMediaStream with
            // DASH, NONE and the previous licenseUrl; without a URI, protocol and protection are
            // ignored.
            uri?.let {
                stream.drmMediaStream = DrmMediaStream(it, protocol, protection, stream.drmMediaStream?.licenseUrl)
            }
            // Returns the same instance the Builder holds, so reusing the Builder keeps mutating
            // the stream it already returned.
            return stream
        }
    }
}
