/*
 * Holds one purchasable offer: display data, terms link, the option variants and the impacts of
 * buying it. buildOptionBundle flattens one chosen option into a Bundle of string values. The
 * bundle combines that option's price and commitment with this offer's impact codes and terms
 * flag. Parceling is written by hand, and writeToParcel and the private creator must keep the same
 * field order and the same count-prefixed lists.
 */
package com.dalrera.android.tv.tvi.model

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

/**
 * Meta option containing everything needed to build the meta data bundle of a transaction
 *
 * @property[id] Option identifier
 * @property[name] Option name
 * @property[description] Option description
 * @property[smallPicUrl] Small version of the picture
 * @property[backgroundPicUrl] Large version of the picture
 * @property[cgvUrl] URL to the General Terms of Services
 * @property[characteristics] Some representative characteristics
 * @property[retainable] Indicates if the option can be retained
 * @property[options] A list of available options
 * @property[impacts] A list of possible transaction impacts
 * @property[forceToCheckout] Indicates if the user must checkout
 * @property[adultContent] Indicates if the option contains programs for adults.
 */
data class TviMetaOption(
    val id: String,
    val name: String,
    val description: String,
    val smallPicUrl: String?,
    val backgroundPicUrl: String?,
    val cgvUrl: String?,
    val characteristics: List<String>,
    val retainable: Boolean,
    val options: List<TviOption>,
    val impacts: List<TviImpact>,
    val forceToCheckout: Boolean,
    val adultContent: Boolean
) : Parcelable {
    /**
     * Build a meta data bundle for a given option
     *
     * @param[option] Actual option to build the meta data bundle for
     */
    fun buildOptionBundle(option: TviOption): Bundle = Bundle().apply {
        // The option code is written first and is always present, whatever the price kind.
        putString(BUNDLE_OPTION_CODE, option.code)

        // Each price kind ends with at most one option.price value. Only the recurrent kind can
        // also add a first-month price or a promo duration.
        when (val price = option.price) {
            is TviPrice.Recurrent -> {
                // A one-month temporary discount goes to firstMonthPrice. For example, temporary 5
                // for 1 month with no permanent discount and base 10 gives firstMonthPrice "5" and
                // price "10".
                if (price.temporaryDiscountedPrice != null) {
                    if (price.temporaryDiscountedPriceDurationInMonth == 1) {
                        putString(BUNDLE_OPTION_FIRST_MONTH_PRICE, price.temporaryDiscountedPrice.toString())
                        if (price.permanentDiscountedPrice == null) {
                            putString(BUNDLE_OPTION_PRICE, price.price.toString())
                        }
                    } else {
                        // A temporary discount longer than one month becomes the price itself,
                        // with its duration. For example, 5 for 3 months gives price "5" and
                        // promoDuration "3". When a permanent discount exists, this temporary
                        // discount is dropped entirely.
                        if (price.permanentDiscountedPrice == null) {
                            // temporaryDiscountedPrice cannot be null here (see above)
                            putString(BUNDLE_OPTION_PRICE, price.temporaryDiscountedPrice.toString())
                            putString(BUNDLE_OPTION_PROMO_DURATION, price.temporaryDiscountedPriceDurationInMonth.toString())
                        }
                    }
                }
                // A permanent discount always becomes option.price. The branches above skip that
                // key in this case, so it is written only once.
                if (price.permanentDiscountedPrice != null) {
                    putString(BUNDLE_OPTION_PRICE, price.permanentDiscountedPrice.toString())
                }

                // With no discount of either kind, the base price is used unchanged.
                if (price.temporaryDiscountedPrice == null && price.permanentDiscountedPrice == null) {
                    putString(BUNDLE_OPTION_PRICE, price.price.toString())
                }
            }
            is TviPrice.Immediate -> putString(
                BUNDLE_OPTION_PRICE,
                (price.discountedPrice ?: price.price).toString()
            )
            is TviPrice.Ponctual -> putString(BUNDLE_OPTION_PRICE, (price.discountedPrice ?: price.price).toString())
        }

        // Always written: "1" only when the offer is retainable and has a terms URL, otherwise
        // "0".
        putString(BUNDLE_OPTION_CGV, if (retainable && cgvUrl != null) "1" else "0")

        // Only options with a commitment carry a duration. For NoCommitment the key is left out of
        // the bundle.
        if (option is TviOption.WithCommitment) {
            putString(BUNDLE_OPTION_COMMITMENT_DURATION, "${option.commitmentDuration}")
        }

        // Codes of every auto-subscribe impact are joined with commas, for example "A,B". The key
        // is omitted when there are none. The impacts belong to the offer, so every option gets
        // the same value.
        with(impacts.filterIsInstance<TviImpact.AutoSubscribe>().joinToString(separator = ",", transform = AutoSubscribeCodeMapper)) {
            if (isNotEmpty()) {
                putString(BUNDLE_OPTION_AUTO_SUBSCRIBE, this)
            }
        }

        // Same as the auto-subscribe codes, but for auto-terminate impacts.
        with(impacts.filterIsInstance<TviImpact.AutoTerminate>().joinToString(separator = ",", transform = AutoTerminateCodeMapper)) {
            if (isNotEmpty()) {
                putString(BUNDLE_OPTION_AUTO_TERMINATE, this)
            }
        }
    }

    /**
     * Rebuilds an instance by reading values in exactly the order writeToParcel writes them. Any
     * change to one side must be made on the other.
     */
    private class TviMetaOptionCreator : Parcelable.Creator<TviMetaOption> {

        override fun createFromParcel(parcel: Parcel): TviMetaOption {
            return with(parcel) {
                TviMetaOption(
                    id = readString()!!,
                    name = readString()!!,
                    description = readString()!!,
                    smallPicUrl = readString(),
                    backgroundPicUrl = readString(),
                    cgvUrl = readString(),
                    characteristics = createStringArrayList()!!,
                    retainable = readInt() != 0,
                    options = readInt().let { count ->
                        ArrayList<TviOption>(count).apply {
                            // The element count read just before this loop is the size prefix
                            // written by writeToParcel. A null element fails at the non-null
                            // assertion.
                            for (i in 0 until count) {
                                add(readParcelable(TviMetaOption::class.java.classLoader)!!)
                            }
                        }
                    },
                    impacts = readInt().let { count ->
                        ArrayList<TviImpact>(count).apply {
                            // Elements are read with this class's class loader so the sealed
                            // subclasses can be resolved. A null element fails at the non-null
                            // assertion.
                            for (i in 0 until count) {
                                add(readParcelable(TviMetaOption::class.java.classLoader)!!)
                            }
                        }
                    },
                    forceToCheckout = readInt() != 0,
                    adultContent = readInt() != 0
                )
            }
        }

        /**
         * Required by the Parcelable.Creator contract for building typed arrays.
         */
        override fun newArray(size: Int): Array<TviMetaOption?> {
            return arrayOfNulls(size)
        }

    }

    /**
     * Zero declares that the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Booleans are written as 1 or 0 ints, and each list is preceded by its size so the creator
     * knows how many elements to read back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(id)
            writeString(name)
            writeString(description)
            writeString(smallPicUrl)
            writeString(backgroundPicUrl)
            writeString(cgvUrl)
            // Paired with createStringArrayList in the creator.
            writeStringList(characteristics)
            writeInt(if (retainable) 1 else 0)
            writeInt(options.size)
            options.forEach { writeParcelable(it, flags) }
            writeInt(impacts.size)
            impacts.forEach { writeParcelable(it, flags) }
            writeInt(if (forceToCheckout) 1 else 0)
            writeInt(if (adultContent) 1 else 0)
        }
    }

    /**
     * The bundle keys are private, so readers must use these exact string values.
     */
    companion object {
        private const val BUNDLE_OPTION_CODE = "option.code"
        private const val BUNDLE_OPTION_FIRST_MONTH_PRICE = "option.firstMonthPrice"
        private const val BUNDLE_OPTION_PRICE = "option.price"
        private const val BUNDLE_OPTION_PROMO_DURATION = "option.promoDuration"
        private const val BUNDLE_OPTION_CGV = "option.cgv"
        private const val BUNDLE_OPTION_COMMITMENT_DURATION = "option.commitmentDuration"
        private const val BUNDLE_OPTION_AUTO_SUBSCRIBE = "option.autoSubscribe"
        private const val BUNDLE_OPTION_AUTO_TERMINATE = "option.autoTerminate"

        @JvmField
        val CREATOR: Parcelable.Creator<TviMetaOption> = TviMetaOptionCreator()
    }

}
