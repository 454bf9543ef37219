/*
 * Holds one cast entry (name, role, optional actor role, order and images) and lets it travel
 * between Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel must
 * write and read the same fields in the same order, including the nested images. equals and
 * hashCode both use all six fields, so two entries match only when every field, the image list
 * included, is equal.
 */
package com.dalrera.android.tv.gen8.model

import android.os.Parcel
import android.os.Parcelable

class Casting(
    private val id: String,
    val fullName: String,
    val role: Role2,
    val actorRole: String?,
    private val sequence: Int?,
    private val images: List<Image>
) : Parcelable {

    enum class Role2 {
        ACTOR,
        DIRECTOR,
        SOUNDTRACK,
        WRITER,
        PRESENTER,
        CREATOR,
        OTHER
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Casting) return false

        if (id != other.id) return false
        if (fullName != other.fullName) return false
        if (role != other.role) return false
        if (actorRole != other.actorRole) return false
        if (sequence != other.sequence) return false
        if (images != other.images) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + fullName.hashCode()
        result = 31 * result + role.hashCode()
        result = 31 * result + (actorRole?.hashCode() ?: 0)
        result = 31 * result + (sequence?.hashCode() ?: 0)
        result = 31 * result + images.hashCode()
        return result
    }

    override fun toString(): String {
        return "Casting(id=$id, fullName=$fullName, role=$role, actorRole=$actorRole, sequence=$sequence, images=$images)"
    }


    /**
     * The order of these writes is the format that createFromParcel reads back, so inserting or
     * reordering a write shifts every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(fullName)
        // The role is written as its enum name, and valueOf throws on a name that has no matching
        // constant.
        parcel.writeString(role.name)
        parcel.writeString(actorRole)
        // The nullable Int is written as a presence flag followed by the value: sequence 3 writes
        // 1 then 3, while null writes only 0.
        sequence?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        // The count comes before the images so the reader knows how many Image.CREATOR calls to
        // make.
        parcel.writeInt(images.size)
        images.forEach {
            it.writeToParcel(parcel, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<Casting> {
        override fun createFromParcel(parcel: Parcel): Casting {
            return Casting(
                parcel.readString()!!,
                parcel.readString()!!,
                Role2.valueOf(parcel.readString()!!),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                ArrayList<Image>().apply {
                    val size = parcel.readInt()
                    for (i in 0 until size) {
                        add(Image.CREATOR.createFromParcel(parcel))
                    }
                })
        }

        override fun newArray(size: Int): Array<Casting?> {
            return arrayOfNulls(size)
        }
    }
}
