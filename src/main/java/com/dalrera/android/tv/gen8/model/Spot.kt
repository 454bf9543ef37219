package com.dalrera.android.tv.gen8.model

import android.os.Parcel
import android.os.Parcelable
import app.model2.RailLayout

/**
 * Spot
 *
 * @property id of the [Spot]
 * @property title optional title of the [Spot]
 * @property type optional type of the [Spot]
 * @property layout of the [Spot]
 * @property showMoreAction action that should be executed when showmore is clicked
 * @property profiled true if the [Spot] is user profiled
 */
data class Spot(
        val id: String,
        val title: String?,
        val type: String?,
        val layout: RailLayout,
        val showMoreAction: Action?,
        val profiled: Boolean?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(title)
        dest.writeString(type)
        // Stored by constant name; the reader's valueOf fails if the constant is renamed.
        dest.writeString(layout.name)
        // writeParcelable records the concrete class, so the reader must supply a class loader
        // that can find Action.
        dest.writeParcelable(showMoreAction, flags)
        // Tri-state Boolean: null is a single 0, while true and false are 1 followed by 1 or 0.
        dest.writeInt(if (profiled == null) 0 else {
            dest.writeInt(1)
            if (profiled) 1 else 0
        })
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Spot> = object : Parcelable.Creator<Spot> {
            override fun createFromParcel(source: Parcel): Spot {
                return Spot(
                        source.readString()!!,
                        source.readString(),
                        source.readString(),
                        RailLayout.valueOf(source.readString()!!),
                        source.readParcelable(Spot::class.java.classLoader),
                        when (source.readInt()) {
                            // A zero flag means no second int was written, so none is read.
                            0 -> null
                            else -> source.readInt() != 0
                        }
                )
            }

            override fun newArray(size: Int): Array<Spot?> {
                return arrayOfNulls(size)
            }
        }
    }
}
