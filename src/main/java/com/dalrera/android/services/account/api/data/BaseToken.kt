/*
 * Pairs a token value with its type as an immutable Parcelable value, and equality and hashing use
 * both fields. CREATOR rebuilds an instance through the parcel constructor, which reads token and
 * then type, the order in which writeToParcel writes them.
 */
package com.dalrera.android.services.account.api.data

import android.os.Parcel
import android.os.Parcelable
import app.parc.request.StringUtils

/**
 * Token with its type
 *
 * @param token token value
 * @param type type of the token
 */
open class BaseToken : Parcelable {
    /**
     * token value
     */
    @JvmField
    val token: String

    /**
     * type of the token
     */
    private val type: String

    /**
     * Unlike BaseAccount, this constructor does not check for an empty token or type.
     */
    constructor(token: String, type: String) {
        this.token = token
        this.type = type
    }

    constructor(parcel: Parcel) {
        // Each string read here passes through StringUtils.emptyIfNull, which lets the fields stay
        // typed as non-null String.
        token = StringUtils.emptyIfNull(parcel.readString())
        type =  StringUtils.emptyIfNull(parcel.readString())
    }

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other !is BaseToken) {
            return false
        }
        return token == other.token && type == other.type
    }

    override fun hashCode(): Int = token.hashCode() * 31 + type.hashCode()

    override fun toString(): String {
        return ""
    }

    /**********************
     * Parcelable
     **********************/

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        // The parcel constructor reads these values by position, so changing this order breaks it.
        writeString(token)
        writeString(type)
    }

    /*
     * Static
     */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BaseToken> = object : Parcelable.Creator<BaseToken> {
            override fun createFromParcel(source: Parcel): BaseToken {
                return BaseToken(source)
            }

            override fun newArray(size: Int): Array<BaseToken?> = arrayOfNulls(size)
        }
    }
}
