/*
 * Models a price in one of three shapes, Ponctual, Immediate, or Recurrent with a temporary and a
 * permanent discount, and derives the amount to use through effectivePrice. Each subtype writes
 * itself to a Parcel and reads itself back through its own CREATOR. The written data carries no
 * marker of the subtype, so a reader must already know which one was written. Each nullable
 * discount is stored as a 1/0 presence int, followed by the double only when it is present.
 */
package com.dalrera.android.tv.tvi.model

import android.os.Parcel
import android.os.Parcelable

sealed class TviPrice(): Parcelable{

    class Ponctual(val price: Double, val discountedPrice: Double?): TviPrice() {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Ponctual) return false

            // compareTo treats NaN as equal to NaN and tells 0.0 from -0.0, which matches
            // Double.hashCode below, so equal objects get equal hashes.
            if (price.compareTo(other.price) != 0) return false
            if (discountedPrice != other.discountedPrice) return false

            return true
        }

        override fun hashCode(): Int {
            var result = price.hashCode()
            result = 31 * result + (discountedPrice?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Ponctual(price=$price, discountedPrice=$discountedPrice)"
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Layout is the price, then either flag 1 and the discount or flag 0 alone. For example,
         * price 9.99 with no discount writes 9.99 then 0.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeDouble(price)

            if (discountedPrice != null) {
                out.writeInt(1)
                out.writeDouble(discountedPrice)
            } else {
                out.writeInt(0)
            }
        }

        companion object CREATOR : Parcelable.Creator<Ponctual> {

            /**
             * Named arguments are evaluated in the order written, so the price is read before the
             * flag, and the flag decides whether a double follows.
             */
            override fun createFromParcel(parcel: Parcel): Ponctual {
                return Ponctual(
                    price = parcel.readDouble(),
                    discountedPrice = if (parcel.readInt() != 0) parcel.readDouble() else null
                )
            }

            override fun newArray(size: Int): Array<Ponctual?> {
                return arrayOfNulls(size)
            }
        }
    }

    class Immediate(val price: Double, val discountedPrice: Double?): TviPrice(){

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Immediate) return false

            if (price.compareTo(other.price) != 0) return false
            if (discountedPrice != other.discountedPrice) return false

            return true
        }

        override fun hashCode(): Int {
            var result = price.hashCode()
            result = 31 * result + (discountedPrice?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Immediate(price=$price, discountedPrice=$discountedPrice)"
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeDouble(price)
            if (discountedPrice != null) {
                out.writeInt(1)
                out.writeDouble(discountedPrice)
            } else {
                out.writeInt(0)
            }
        }

        companion object CREATOR : Parcelable.Creator<Immediate> {

            /**
             * The positional arguments follow the same price, flag, optional discount order that
             * writeToParcel uses.
             */
            override fun createFromParcel(parcel: Parcel): Immediate {
                return Immediate(
                    parcel.readDouble(),
                    if (parcel.readInt() != 0) parcel.readDouble() else null
                )
            }

            override fun newArray(size: Int): Array<Immediate?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The duration is a plain Int that is always written and read, even when the temporary
     * discount is null.
     */
    class Recurrent(
        val price: Double,
        val temporaryDiscountedPrice: Double?,
        val temporaryDiscountedPriceDurationInMonth: Int,
        val permanentDiscountedPrice: Double?
    ): TviPrice() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Recurrent) return false

            if (price.compareTo(other.price) != 0) return false
            if (temporaryDiscountedPrice != other.temporaryDiscountedPrice) return false
            if (temporaryDiscountedPriceDurationInMonth != other.temporaryDiscountedPriceDurationInMonth) return false
            if (permanentDiscountedPrice != other.permanentDiscountedPrice) return false

            return true
        }

        override fun hashCode(): Int {
            var result = price.hashCode()
            result = 31 * result + (temporaryDiscountedPrice?.hashCode() ?: 0)
            result = 31 * result + temporaryDiscountedPriceDurationInMonth.hashCode()
            result = 31 * result + (permanentDiscountedPrice?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Recurrent(price=$price, temporaryDiscountedPrice=$temporaryDiscountedPrice, temporaryDiscountedPriceDurationInMonth=$temporaryDiscountedPriceDurationInMonth, permanentDiscountedPrice=$permanentDiscountedPrice)"
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Layout is the price, the temporary flag and value, the duration int, then the permanent
         * flag and value. For example, price 20.0, temporary 10.0, duration 3 and no permanent
         * discount writes 20.0, 1, 10.0, 3, 0.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeDouble(price)

            if (temporaryDiscountedPrice != null) {
                out.writeInt(1)
                out.writeDouble(temporaryDiscountedPrice)
            } else {
                out.writeInt(0)
            }

            out.writeInt(temporaryDiscountedPriceDurationInMonth)

            if (permanentDiscountedPrice != null) {
                out.writeInt(1)
                out.writeDouble(permanentDiscountedPrice)
            } else {
                out.writeInt(0)
            }
        }

        companion object CREATOR : Parcelable.Creator<Recurrent> {

            /**
             * Arguments are read strictly in the order written above; swapping any two would
             * misread every field after them.
             */
            override fun createFromParcel(parcel: Parcel): Recurrent {
                return Recurrent(
                    price = parcel.readDouble(),
                    temporaryDiscountedPrice = if (parcel.readInt() != 0) parcel.readDouble() else null,
                    temporaryDiscountedPriceDurationInMonth = parcel.readInt(),
                    permanentDiscountedPrice = if (parcel.readInt() != 0) parcel.readDouble() else null
                )
            }

            override fun newArray(size: Int): Array<Recurrent?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * For Ponctual and Immediate, the discount wins when present, otherwise the base price is
     * used. For Recurrent, the temporary discount is used only when it is set and its duration is
     * above 1, otherwise the permanent discount, then the base price. For example, price 20.0,
     * temporary 10.0 and duration 3 gives 10.0. With duration 1 and permanent 15.0 it gives 15.0,
     * and with no permanent discount it gives 20.0.
     */
    val effectivePrice: Double
        get() {
            // No else branch is needed because the class is sealed, and a new subtype makes this
            // when fail to compile until it is handled.
            return when(this) {
                is Ponctual -> discountedPrice ?: price
                is Immediate -> discountedPrice ?: price
                is Recurrent -> if (temporaryDiscountedPrice != null && temporaryDiscountedPriceDurationInMonth > 1) {
                    temporaryDiscountedPrice
                } else {
                    permanentDiscountedPrice ?: price
                }
            }
        }
}
