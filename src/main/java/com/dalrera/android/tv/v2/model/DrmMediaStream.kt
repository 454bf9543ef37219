/*
 * Immutable value that holds a stream's URI, protocol, protection and optional license URL, with
 * value-based equality and Android Parcelable support. writeToParcel and Creator.createFromParcel
 * must keep the same field order: uri, protocol name, protection name, license URL. Enum values
 * travel as their constant names and are read back with valueOf, not with the short codes that
 * MediaStream uses.
 */
package com.dalrera.android.tv.v2.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/**
* @param [protocol] Refer to [MediaStream.StreamProtocol] for list of supported media stream protocols
* @param [protection] Refer to [MediaStream.StreamProtection] for list of supported media protection protocols
*/
class DrmMediaStream(
    val uri: Uri,
    val protocol : MediaStream.StreamProtocol = MediaStream.StreamProtocol.UNKNOWN,
    val protection: MediaStream.StreamProtection = MediaStream.StreamProtection.NONE,
    val licenseUrl: String? = null
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is DrmMediaStream) return false

        // Equality compares all four fields, the same fields that hashCode combines, so equal
        // streams always hash alike.
        if (uri != other.uri) return false
        if (protocol != other.protocol) return false
        if (protection != other.protection) return false
        if (licenseUrl != other.licenseUrl) return false

        return true
    }

    override fun hashCode(): Int {
        var result = uri.hashCode()
        result = 31 * result + protocol.hashCode()
        result = 31 * result + protection.hashCode()
        // A null licenseUrl contributes 0; each step multiplies the running result by 31 before
        // adding the next field's hash.
        result = 31 * result + (licenseUrl?.hashCode() ?: 0)

        return result
    }
    override fun toString(): String = ""

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(uri, flags)
        // Enums are written by name, so createFromParcel must read them back with valueOf rather
        // than fromValue.
        dest.writeString(protocol.name)
        dest.writeString(protection.name)
        dest.writeString(licenseUrl)
    }

    class Creator : Parcelable.Creator<DrmMediaStream> {
        override fun createFromParcel(source: Parcel): DrmMediaStream {

            val uri = source.readParcelable<Uri>(DrmMediaStream::class.java.classLoader) as Uri
            // valueOf throws IllegalArgumentException for a name that matches no constant, and the
            // !! fails if a null string was read.
            val protocol = MediaStream.StreamProtocol.valueOf(source.readString()!!)
            val protection = MediaStream.StreamProtection.valueOf(source.readString()!!)
            // licenseUrl may be null, because readString returns null where writeString wrote
            // null.
            val licenseUrl = source.readString()

            return DrmMediaStream(uri, protocol, protection, licenseUrl)
        }

        override fun newArray(size: Int): Array<DrmMediaStream?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DrmMediaStream> = Creator()
    }
}
