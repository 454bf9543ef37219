/*
 * Describes one person credited on a recording, with their CastingRole and an optional character
 * name, and moves it through a Parcel. The creator reads the four fields in the same order
 * writeToParcel writes them.
 */
package com.dalrera.android.tv.record.model

import android.os.Parcel
import android.os.Parcelable

data class RecordCasting(
    val id: String,
    val fullName: String,
    val role: CastingRole,
    val actorRole: String?
): Parcelable {

    /**
     * Field order must match createFromParcel; role is stored by constant name, and actorRole may
     * be null.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(fullName)
        out.writeString(role.name)
        out.writeString(actorRole)
    }

    override fun describeContents() = 0

    enum class CastingRole{
        ACTOR,DIRECTOR,SOUNDTRACK,WRITER,PRESENTER,CREATOR,OTHER
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<RecordCasting> = RecordCastingCreator()
    }

    class RecordCastingCreator : Parcelable.Creator<RecordCasting> {

        override fun createFromParcel(parcel: Parcel): RecordCasting {

            val id: String = parcel.readString()!!
            val fullName: String = parcel.readString()!!
            // enumValueOf throws IllegalArgumentException if the stored name is not a CastingRole
            // constant.
            val role: CastingRole = enumValueOf(parcel.readString()!!)

            val actorRole: String? = parcel.readString()

            return RecordCasting(id, fullName, role ,actorRole)
        }

        override fun newArray(size: Int): Array<RecordCasting?> {
            return arrayOfNulls(size)
        }
    }
}
