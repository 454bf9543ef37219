/*
 * Parcelable action that carries a single radio id. It writes that one string, and its creator
 * reads it back in the same position.
 */
package com.welvelia.android.gen8.core.model

import android.os.Parcel
import android.os.Parcelable
import com.dalrera.android.tv.gen8.model.Action

data class ActionDisplayFipRadio(val radioId: String) : Action() {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeString(radioId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ActionDisplayFipRadio> = ParcelCreator()
    }

    class ParcelCreator : Parcelable.Creator<ActionDisplayFipRadio> {

        override fun createFromParcel(parcel: Parcel): ActionDisplayFipRadio =
            parcel.run {
                // The !! makes unparcelling throw if the parcel holds a null string where the id
                // should be.
                ActionDisplayFipRadio(readString()!!)
            }

        override fun newArray(size: Int): Array<ActionDisplayFipRadio?> = arrayOfNulls(size)
    }
}
