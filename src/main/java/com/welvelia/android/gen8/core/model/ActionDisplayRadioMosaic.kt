/*
 * Parcelable action that carries no data. It still writes one int marker, which its creator reads
 * and discards, so that reads and writes stay balanced.
 */
package com.welvelia.android.gen8.core.model

import android.os.Parcel
import android.os.Parcelable
import com.dalrera.android.tv.gen8.model.Action

class ActionDisplayRadioMosaic() : Action() {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) = out.writeInt(1)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ActionDisplayRadioMosaic> = ParcelCreator()
    }

    class ParcelCreator : Parcelable.Creator<ActionDisplayRadioMosaic> {

        override fun createFromParcel(parcel: Parcel): ActionDisplayRadioMosaic = parcel.run {
            // The marker written by writeToParcel is consumed here. Skipping this read would leave
            // it for whatever is read from the parcel next.
            readInt()
            ActionDisplayRadioMosaic()
        }

        override fun newArray(size: Int): Array<ActionDisplayRadioMosaic?> = arrayOfNulls(size)
    }
}
