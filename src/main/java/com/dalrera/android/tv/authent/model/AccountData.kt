/*
 * Holds a login with a map of enum-keyed string values and sends them across Android Parcels.
 * writeToParcel writes the login, then the entry count, then each key's enum name followed by its
 * value. createFromParcel reads the same sequence back in that order. Equality and hashing compare
 * the login and the map contents.
 */
package com.dalrera.android.tv.authent.model

import android.os.Parcel
import android.os.Parcelable
import app.account3.AccountDataKey
import java.util.LinkedHashMap

/**
 * Data account
 *
 * @property login Login
 * @property keyValues Key values
 */
class AccountData(
    private val login: String,
    val keyValues: Map<AccountDataKey, String>
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<AccountData> {

        override fun createFromParcel(source: Parcel): AccountData {
            return with(source) {
                val login = readString()
                val keyValuesSize = readInt()
                // A LinkedHashMap keeps the pairs in the order they were written. This way
                // iteration order survives the round trip, and the map is presized to the count
                // just read.
                val keyValues = LinkedHashMap<AccountDataKey, String>(keyValuesSize)
                for (it in 0 until keyValuesSize) {
                    // valueOf throws IllegalArgumentException if the stored name matches no
                    // AccountDataKey constant.
                    val key = AccountDataKey.valueOf(readString()!!)
                    val value = readString()!!
                    keyValues[key] = value
                }
                AccountData(login!!, keyValues)
            }
        }

        override fun newArray(size: Int): Array<AccountData?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AccountData) return false

        if (login != other.login) return false
        if (keyValues != other.keyValues) return false

        return true
    }

    override fun hashCode(): Int {
        var result = login.hashCode()
        result = 31 * result + keyValues.hashCode()
        return result
    }

    override fun toString(): String {
        return "AccountData(login=$login, keyValues=$keyValues)"
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(login)
        out.writeInt(keyValues.size)
        // The count written just before these pairs tells the reader how many key/value pairs to
        // read.
        keyValues.forEach { keyValue ->
            out.writeString(keyValue.key.name)
            out.writeString(keyValue.value)
        }
    }
}
