/*
 * Holds an EPG id, a service id and an integer score, and parcels them in that order; equality,
 * hashing and toString use all three fields.
 */
package com.dalrera.android.tv.live.model

import android.os.Parcel
import android.os.Parcelable

class TvChannelsConfig(
    private val epgId: String,
    private val serviceId: String,
    private val score: Int
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TvChannelsConfig) return false

        if (epgId != other.epgId) return false
        if (serviceId != other.serviceId) return false
        if (score != other.score) return false

        return true
    }

    override fun hashCode(): Int {
        var result = epgId.hashCode()
        result = 31 * result + serviceId.hashCode()
        result = 31 * result + score.hashCode()
        return result
    }

    override fun toString(): String {
        return "TvChannelsConfig(epgId=$epgId, serviceId=$serviceId, score=$score)"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order here must match createFromParcel: both strings first, then the score.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(epgId)
            writeString(serviceId)
            writeInt(score)
        }
    }

    companion object CREATOR : Parcelable.Creator<TvChannelsConfig> {
        override fun createFromParcel(parcel: Parcel): TvChannelsConfig {
            // Both strings are written from non-null fields, so !! throws only if the parcel holds
            // null at that position or is read out of step with writeToParcel.
            return TvChannelsConfig(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<TvChannelsConfig?> {
            return arrayOfNulls(size)
        }
    }
}
