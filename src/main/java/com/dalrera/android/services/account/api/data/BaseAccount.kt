/*
 * Holds a login and an account type as an immutable value that can travel through an Android
 * Parcel. Equality and hash code are built from both fields. The parcel constructor reads the
 * fields in the same order writeToParcel writes them, and CREATOR links the two.
 */
package com.dalrera.android.services.account.api.data

import android.os.Parcel
import android.os.Parcelable
import app.parc.request.StringUtils

/**
 *
 * Account identified by a login and an account type
 *
 * @param login login for the user
 * @param accountType account type
 */
open class BaseAccount : Parcelable {
    /**
     * login
     */
    @JvmField
    val login: String

    /**
     * Type of the account
     */
    private val accountType: String

    constructor(login: String, accountType: String) {
        // Rejects an empty login here; the parcel constructor does not repeat this check.
        require(!StringUtils.isNullOrEmpty(login)) { "the login must not be empty: $login" }
        this.login = login
        this.accountType = accountType
    }

    constructor(parcel: Parcel) {
        // Login must be read before accountType to match the order used in writeToParcel.
        login = StringUtils.emptyIfNull(parcel.readString())
        accountType = StringUtils.emptyIfNull(parcel.readString())
    }

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other !is BaseAccount) {
            return false
        }
        return login == other.login && accountType == other.accountType
    }

    /**
     * For example, login "a" (hash 97) and type "b" (hash 98) give 97 * 31 + 98 = 3105; larger
     * results wrap around in Int.
     */
    override fun hashCode(): Int = login.hashCode() * 31 + accountType.hashCode()

    override fun toString(): String {
        return ""
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeString(login)
        writeString(accountType)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BaseAccount> = object : Parcelable.Creator<BaseAccount> {
            override fun createFromParcel(source: Parcel): BaseAccount {
                return BaseAccount(source)
            }

            override fun newArray(size: Int): Array<BaseAccount?> = arrayOfNulls(size)
        }
    }
}
