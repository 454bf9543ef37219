/*
 * Describes which grid a paging load targets, optionally with a rail layout, and lets each variant
 * be passed through a Parcel. Each subclass writes its own fields, and its nested creator must
 * read them back in the same order, so the write and read methods have to change together. The
 * three objects carry no data and always restore to their single instance, while Spot and Tile
 * rebuild new values from the id and layout name they wrote.
 */
package com.welvelia.android.gen8.core.ui.animation.grid

import android.os.Parcel
import android.os.Parcelable
import app.model2.RailLayout

/**
 * Spot and Tile override layout with their own properties; the three objects pass null and keep
 * it.
 */
sealed class GridAnimationPagingDataType(open val layout: RailLayout? = null) : Parcelable {

    /**
     * layout is a var so GridAnimationPagingSource can replace it in place with the layout
     * returned by a successful load.
     */
    data class Spot(val spotId: String, override var layout: RailLayout?) :
        GridAnimationPagingDataType(layout) {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Spot> = SpotCreator()
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(spotId)
            // A presence flag comes before the name: 0 means no layout and nothing else follows, 1
            // means the enum constant's name follows.
            if (layout == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                // The layout is stored by name, so reading it back depends on RailLayout.valueOf,
                // which throws IllegalArgumentException for a name that is not a current constant.
                out.writeString(layout?.name)
            }
        }

        class SpotCreator : Parcelable.Creator<Spot> {

            override fun createFromParcel(parcel: Parcel): Spot {

                // Reads mirror writeToParcel: the id string, the flag int, then the name only when
                // the flag is nonzero; the !! throws if a null string comes back.
                val spotId = parcel.readString()!!
                val layout =
                    if (parcel.readInt() == 0) {
                        null
                    } else {
                        // Any nonzero flag counts as present, not just the 1 that writeToParcel
                        // writes.
                        parcel.readString()!!.let { RailLayout.valueOf(it) }
                    }
                return Spot( spotId, layout)
            }

            override fun newArray(size: Int): Array<Spot?> {
                return arrayOfNulls(size)
            }
        }
    }


    object Favorites : GridAnimationPagingDataType(null) {
        @JvmField
        val CREATOR: Parcelable.Creator<Favorites> = FavoritesCreator()

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            // Writes a placeholder int that createFromParcel reads and discards, so write and read
            // stay the same size.
            out.writeInt(1)
        }

        class FavoritesCreator : Parcelable.Creator<Favorites> {

            override fun createFromParcel(parcel: Parcel): Favorites {
                // Consumes the placeholder and returns the singleton, so identity checks against
                // Favorites still hold after a round trip.
                parcel.readInt()
                return Favorites
            }

            override fun newArray(size: Int): Array<Favorites?> {
                return arrayOfNulls(size)
            }
        }
    }

    object Purchases : GridAnimationPagingDataType(null) {

        @JvmField
        val CREATOR: Parcelable.Creator<Purchases> = PurchasesCreator()

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            // Same placeholder scheme as Favorites.
            out.writeInt(1)
        }

        class PurchasesCreator : Parcelable.Creator<Purchases> {

            override fun createFromParcel(parcel: Parcel): Purchases {
                parcel.readInt()
                return Purchases
            }

            override fun newArray(size: Int): Array<Purchases?> {
                return arrayOfNulls(size)
            }
        }
    }


    /**
     * Tile's layout is non-null, so it is written without the presence flag that Spot uses.
     */
    data class Tile(val tileId: String, override val layout: RailLayout) :
        GridAnimationPagingDataType(layout) {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Tile> = TileCreator()
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(tileId)
            out.writeString(layout.name)
        }

        class TileCreator : Parcelable.Creator<Tile> {

            override fun createFromParcel(parcel: Parcel): Tile {

                // Arguments are evaluated in order, reading the id and then the layout name, which
                // matches writeToParcel.
                return Tile(
                    parcel.readString()!!,
                    RailLayout.valueOf(parcel.readString()!!)
                )
            }

            override fun newArray(size: Int): Array<Tile?> {
                return arrayOfNulls(size)
            }
        }
    }


    object Unknown : GridAnimationPagingDataType(null) {
        @JvmField
        val CREATOR: Parcelable.Creator<Unknown> = UnknownCreator()

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            // Same placeholder scheme as Favorites.
            out.writeInt(1)
        }

        class UnknownCreator : Parcelable.Creator<Unknown> {

            override fun createFromParcel(parcel: Parcel): Unknown {
                parcel.readInt()
                return Unknown
            }

            override fun newArray(size: Int): Array<Unknown?> {
                return arrayOfNulls(size)
            }
        }
    }
}
