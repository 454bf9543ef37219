package com.dalrera.android.services.account.ui.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ArrayRes
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import org.slf4j.LoggerFactory

/**
 * Class that contains necessary account provider data to customize the account UI
 *
 *
 * The account provider name provide data thru logo, name and title and give access to additional action.
 *
 *  * The login help be set by indicate what is the strings-array resources is used for.
 *  * The forgot password link.
 *
 */
class LoginAccountProvider : Parcelable {

    /**
     * Get the account data.
     *
     * @return the account data
     */
    @StringRes
    val accountType: Int
    val bigLogoResId: Int?
    val nameResId: Int?
    val logoResId: Int?
    var titleResId: Int?
        private set

    @StringRes
    val brandResId: Int

    @ColorRes
    val buttonBackgroundColorResId: Int

    /**
     * Get the dialog background color data.
     * Null when no dialog background color is set.
     *
     * @return the dialog background color data
     */
    val dialogBackgroundColorResId: Int?

    /**
     * Get the login link list.
     *
     * @see [LoginLink]
     */
    var loginLinkList: MutableList<LoginLink> = ArrayList()
        private set

    /**
     * The link list is copied, so later changes to the caller's list do not reach this instance.
     */
    constructor(@StringRes accountType: Int, bigLogoResId: Int?, logoResId: Int?, nameResId: Int?, @StringRes brandResId: Int, titleResId: Int?, loginLinkList: List<LoginLink>, @ColorRes buttonBackgroundColorResId: Int, dialogBackgroundColorResId: Int?) {

        this.accountType = accountType
        this.bigLogoResId = bigLogoResId
        this.logoResId = logoResId
        this.nameResId = nameResId
        this.brandResId = brandResId
        this.titleResId = titleResId
        this.loginLinkList.addAll(loginLinkList)
        this.buttonBackgroundColorResId = buttonBackgroundColorResId
        this.dialogBackgroundColorResId = dialogBackgroundColorResId
    }

    /**
     * Fields are read in the exact order writeToParcel writes them: accountType, five presence
     * flags, then big logo, logo, name, brand, button color, dialog color, title and link list. Reordering
     * either side shifts every later value.
     */
    private constructor(`in`: Parcel) {

        accountType = `in`.readInt()

        // readBooleanArray needs an array of the written length, here 5; a mismatch throws.
        val booleans = BooleanArray(5)
        `in`.readBooleanArray(booleans)

        val bigLogoResId = `in`.readInt()
        // The flag, not the int's value, decides null. Flags 3 and 4 are dialog color and title,
        // even though those ints come after brand and button color.
        this.bigLogoResId = if (booleans[0]) bigLogoResId else null

        val logoResId = `in`.readInt()
        this.logoResId = if (booleans[1]) logoResId else null

        val nameResId = `in`.readInt()
        this.nameResId = if (booleans[2]) nameResId else null

        brandResId = `in`.readInt()
        buttonBackgroundColorResId = `in`.readInt()

        val dialogBackgroundColor = `in`.readInt()
        this.dialogBackgroundColorResId = if (booleans[3]) dialogBackgroundColor else null

        val titleResId = `in`.readInt()
        this.titleResId = if (booleans[4]) titleResId else null

        `in`.readTypedList(loginLinkList, LoginLink.CREATOR)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return ""
    }

    override fun writeToParcel(out: Parcel, flags: Int) {

        out.writeInt(accountType)

        // check null value for some int
        out.writeBooleanArray(booleanArrayOf(bigLogoResId != null, logoResId != null, nameResId != null, dialogBackgroundColorResId != null, titleResId != null))

        // Null ids are written as 0 so every value keeps a fixed slot. On reading, the flag
        // restores null, not the 0.
        out.writeInt(bigLogoResId ?: 0)
        out.writeInt(logoResId ?: 0)
        out.writeInt(nameResId ?: 0)
        out.writeInt(brandResId)
        out.writeInt(buttonBackgroundColorResId)
        out.writeInt(dialogBackgroundColorResId ?: 0)

        out.writeInt(titleResId ?: 0)

        out.writeTypedList(loginLinkList)
    }

    open class LoginLink : Parcelable {

        /**
         * @return the user interaction type
         */
        @JvmField
        val interaction: Int

        @JvmField
        @StringRes
        val linkRes: Int

        /**
         * @return the string array ressource used by the help.
         */
        @JvmField
        @ArrayRes
        val arrayTextRes: Int

        /**
         * @return the url ressource.
         */
        @JvmField
        @StringRes
        val urlRes: Int

        /**
         * Same order as writeToParcel: interaction, link, array, url.
         */
        protected constructor(`in`: Parcel) {
            interaction = `in`.readInt()
            linkRes = `in`.readInt()
            arrayTextRes = `in`.readInt()
            urlRes = `in`.readInt()
        }

        private constructor(interaction: Int, @StringRes linkRes: Int, @ArrayRes arrayTextRes: Int, @StringRes urlRes: Int) {
            this.interaction = interaction
            this.linkRes = linkRes
            this.arrayTextRes = arrayTextRes
            this.urlRes = urlRes
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(interaction)
            dest.writeInt(linkRes)
            dest.writeInt(arrayTextRes)
            dest.writeInt(urlRes)
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<LoginLink> = object : Parcelable.Creator<LoginLink> {
                // Always builds a plain LoginLink, whichever subclass was written.
                override fun createFromParcel(`in`: Parcel): LoginLink {
                    return LoginLink(`in`)
                }

                override fun newArray(size: Int): Array<LoginLink?> {
                    return arrayOfNulls(size)
                }
            }

            /**
             * Forgot-password links carry no help array or url; both are 0.
             */
            @JvmStatic
            fun createForgotPassword(@StringRes linkRes: Int): LoginLink {
                return LoginLink(INTERACTION_FORGOT_PASSWORD, linkRes, 0, 0)
            }

            /**
             * urlRes is 0 for help links.
             */
            @JvmStatic
            fun createHelp(@StringRes linkRes: Int, @ArrayRes arrayTextRes: Int): LoginLink {
                return LoginLink(INTERACTION_HELP, linkRes, arrayTextRes, 0)
            }
        }
    }

    companion object {

        private val LOGGER = LoggerFactory.getLogger(LoginAccountProvider::class.java)
        /**
         * These values travel as plain ints in the LoginLink parcel and must stay distinct.
         */
        const val INTERACTION_HELP = 0
        const val INTERACTION_FORGOT_PASSWORD = 1
        const val INTERACTION_BROWSER = 2

        @JvmField
        val CREATOR: Parcelable.Creator<LoginAccountProvider> = object : Parcelable.Creator<LoginAccountProvider> {
            override fun createFromParcel(`in`: Parcel): LoginAccountProvider {
                return LoginAccountProvider(`in`)
            }

            override fun newArray(size: Int): Array<LoginAccountProvider?> {
                return arrayOfNulls(size)
            }
        }
    }
}
