/*
 * Defines the sealed set of outcomes for access to the TV service, each of which can be sent
 * through an Android Parcel. Authorized carries the account, the chosen line and every allowed
 * line. ShowSelectTviLineDialog carries the account and the lines to pick from. Restricted carries
 * a LineStatus, while NotAuthorized and Redirected carry a message. Each subclass writes its
 * fields in a fixed order and its CREATOR reads them back in exactly that order, so a change to
 * one side must be mirrored on the other. Lists are stored as a count followed by the items.
 */
package com.welvelia.android.gen8.core.model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import app.extension.getDeviceLabel
import app.ui.state.LineStatus
import account.toIdentity
import app.parc.line.Identity2
import com.dalrera.android.tv.authent.model.AccountData
import com.dalrera.android.tv.authent.model.AccountLine

sealed class TviServiceAccess: Parcelable {

    /**
     * This override is open, so each data subclass still generates its own toString from its
     * fields, and this empty result is not what they print.
     */
    override fun toString(): String {
        return ""
    }

    data class Authorized(val accountData: AccountData,
                          val selectedAccountLine: AccountLine,
                          val allAuthorizedAccountLines: List<AccountLine>) : TviServiceAccess() {

        fun getAccountInfo(): Identity2 {
            // checkNotNull turns a null result from toIdentity into an IllegalStateException, so
            // callers always receive a non-null identity or a thrown error.
            return checkNotNull(selectedAccountLine.toIdentity(accountData))
        }

        fun buildTitle(context: Context): String {
            return selectedAccountLine.getDeviceLabel(context, accountData)
        }

        companion object CREATOR : Parcelable.Creator<Authorized> {
            override fun createFromParcel(parcel: Parcel): Authorized {
                // Reads must follow the write order in writeToParcel: account data, then the
                // selected line, then the list; the !! throws if the parcel held null at that
                // slot.
                val accountData = parcel.readParcelable<AccountData>(Authorized::class.java.classLoader)!!
                val selectedAccountLine = parcel.readParcelable<AccountLine>(Authorized::class.java.classLoader)!!

                // The count written before the items tells the loop how many lines to read; with a
                // count of 0 the result is an empty list.
                val authorizedAccountLinesSize = parcel.readInt()
                val authorizedAccountLines = ArrayList<AccountLine>(authorizedAccountLinesSize)
                for (i in 0 until authorizedAccountLinesSize) {
                    authorizedAccountLines.add(parcel.readParcelable<AccountLine>(Authorized::class.java.classLoader)!!)
                }

                return Authorized(accountData, selectedAccountLine, authorizedAccountLines)
            }

            override fun newArray(size: Int): Array<Authorized?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(accountData, flags)
            parcel.writeParcelable(selectedAccountLine, flags)
            // Writing the size first lets createFromParcel presize its list and know where the
            // items end, for example 3 followed by three lines.
            parcel.writeInt(allAuthorizedAccountLines.size)
            for (allAuthorizedAccountLine in allAuthorizedAccountLines) {
                parcel.writeParcelable(allAuthorizedAccountLine, flags)
            }
        }

        override fun describeContents(): Int {
            return 0
        }
    }

    data class Restricted(val restrictedMode: LineStatus) : TviServiceAccess() {

        companion object CREATOR : Parcelable.Creator<Restricted> {
            override fun createFromParcel(parcel: Parcel): Restricted {
                // Only the enum constant name is stored, and valueOf throws
                // IllegalArgumentException if that name is not a constant of LineStatus on the
                // reading side.
                return Restricted(LineStatus.valueOf(parcel.readString()!!))
            }

            override fun newArray(size: Int): Array<Restricted?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(restrictedMode.name)
        }

        override fun describeContents(): Int {
            return 0
        }
    }

    data class NotAuthorized(val message: String) : TviServiceAccess() {

        companion object CREATOR : Parcelable.Creator<NotAuthorized> {
            override fun createFromParcel(parcel: Parcel): NotAuthorized {
                // The message is non-null when written, so the !! only fails if the parcel does
                // not hold this class's data.
                return NotAuthorized(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<NotAuthorized?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(message)
        }

        override fun describeContents(): Int {
            return 0
        }
    }

    data class Redirected(val message: String) : TviServiceAccess() {

        companion object CREATOR : Parcelable.Creator<Redirected> {
            override fun createFromParcel(parcel: Parcel): Redirected {
                return Redirected(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<Redirected?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(message)
        }

        override fun describeContents(): Int {
            return 0
        }
    }

    data class ShowSelectTviLineDialog(
        val accountData: AccountData,
        val accountLines: List<AccountLine>): TviServiceAccess() {

        companion object CREATOR : Parcelable.Creator<ShowSelectTviLineDialog> {
            override fun createFromParcel(parcel: Parcel): ShowSelectTviLineDialog {
                val accountData = parcel.readParcelable<AccountData>(ShowSelectTviLineDialog::class.java.classLoader)!!
                // Mirrors Authorized's list reading, but with no selected line between the account
                // data and the count.
                val authorizedAccountLinesSize = parcel.readInt()
                val authorizedAccountLines = ArrayList<AccountLine>(authorizedAccountLinesSize)
                for (i in 0 until authorizedAccountLinesSize) {
                    authorizedAccountLines.add(parcel.readParcelable<AccountLine>(ShowSelectTviLineDialog::class.java.classLoader)!!)
                }
                return ShowSelectTviLineDialog(accountData, authorizedAccountLines)
            }

            override fun newArray(size: Int): Array<ShowSelectTviLineDialog?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(accountData, flags)
            // Same count-then-items layout as Authorized, which the reader above depends on.
            parcel.writeInt(accountLines.size)
            for (allAuthorizedAccountLine in accountLines) {
                parcel.writeParcelable(allAuthorizedAccountLine, flags)
            }
        }

        override fun describeContents(): Int {
            return 0
        }
    }
}
