/*
 * Holds a TV configuration and its list of channel configurations, and flattens it into an Android
 * Parcel so it can be passed between components. writeToParcel and TvConfigCreator must stay in
 * the same field order, because the parcel carries no field names.
 */
package com.dalrera.android.tv.live.model

import android.os.Parcel
import android.os.Parcelable

data class TvConfig(
    val id: String,
    val departmentCode: String,
    val departmentName: String,
    val zipCode: String,
    val tvChannels: List<TvChannelsConfig>
) : Parcelable {

    class TvConfigCreator : Parcelable.Creator<TvConfig> {
        /**
         * Reads fields in exactly the order writeToParcel writes them: four strings, a count, then
         * that many channel records. The !! throws if a string was written as null.
         */
        override fun createFromParcel(p: Parcel): TvConfig = TvConfig(
            p.readString()!!,
            p.readString()!!,
            p.readString()!!,
            p.readString()!!,
            ArrayList<TvChannelsConfig>().apply {
                // The count written before the channels drives this loop, so 3 reads three
                // TvChannelsConfig entries and 0 yields an empty list.
                repeat(p.readInt()) {
                    add(TvChannelsConfig.CREATOR.createFromParcel(p))
                }
            })

        override fun newArray(size: Int): Array<TvConfig?> = arrayOfNulls(size)
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(departmentCode)
        out.writeString(departmentName)
        out.writeString(zipCode)
        out.writeInt(tvChannels.size)
        tvChannels.forEach { it.writeToParcel(out, flags) }
    }

    override fun describeContents(): Int = 0

    /**
     * The companion is named CREATOR so Android can find it when unparceling, and it delegates to
     * TvConfigCreator.
     */
    companion object CREATOR : Parcelable.Creator<TvConfig> by TvConfigCreator()

}
