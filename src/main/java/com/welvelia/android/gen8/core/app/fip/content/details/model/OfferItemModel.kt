/*
 * Holds one offer's data for a details screen, builds a localized price-info label for it, and
 * carries itself between Android components through a Parcel. writeToParcel and
 * ParcelableCreator.createFromParcel must handle the fields in exactly the same order and types,
 * or every later field is read from the wrong bytes. The two enums travel as their name strings
 * and are rebuilt with valueOf.
 */
package com.welvelia.android.gen8.core.app.fip.content.details.model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import app.extension.TimeFormat
import app.offer.model.OfferKind
import app.offer.model.PurchaseMode
import app.glide.StringResources

data class OfferItemModel(
        val offerId: String,
        val productId: String,
        val title: String,
        val providerId: String,
        val providerName: String,
        val offerType: PurchaseMode,
        val offerContext: OfferKind,
        val definition: String,
        val currentPrice: Double,
        val catalogPrice: Double,
        val rentalDuration: Long,
        val audioVersion: String,
        val iconUrl: String?
) : Parcelable {
    /**
     * A RENT offer gets rental_information filled with rentalDuration formatted as days when it is
     * above 172800 and as hours otherwise, so 172801 uses formatDays and 172800 uses formatHours;
     * every other PurchaseMode gets purchase_information with no duration.
     */
    fun getInfoLabel(context: Context): String = if (offerType == PurchaseMode.RENT) {
        if (rentalDuration > 172800L) {
            context.resources.getString(
                    StringResources.rental_information,
                    TimeFormat.formatDays(rentalDuration, context))
        } else {
            context.resources.getString(
                    StringResources.rental_information,
                    TimeFormat.formatHours(rentalDuration, context))
        }
    } else {
        context.resources.getString(StringResources.purchase_information)
    }

    //region Parcelable
    override fun describeContents(): Int = 0
    /**
     * iconUrl is the only field written that may be null; writeString accepts null, and
     * createFromParcel relies on that by not asserting it.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeString(offerId)
            writeString(productId)
            writeString(title)
            writeString(providerId)
            writeString(providerName)
            writeString(offerType.name)
            writeString(offerContext.name)
            writeString(definition)
            writeDouble(currentPrice)
            writeDouble(catalogPrice)
            writeLong(rentalDuration)
            writeString(audioVersion)
            writeString(iconUrl)
        }
    }

    class ParcelableCreator : Parcelable.Creator<OfferItemModel> {
        /**
         * Reads back in writeToParcel's order. Each !! throws NullPointerException if a non-null
         * field arrives as null, and valueOf throws IllegalArgumentException if an enum name no
         * longer matches a constant.
         */
        override fun createFromParcel(parcel: Parcel): OfferItemModel = OfferItemModel(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                PurchaseMode.valueOf(parcel.readString()!!),
                OfferKind.valueOf(parcel.readString()!!),
                parcel.readString()!!,
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()
        )

        override fun newArray(size: Int): Array<OfferItemModel?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<OfferItemModel> = ParcelableCreator()
    }
    //endregion
}
