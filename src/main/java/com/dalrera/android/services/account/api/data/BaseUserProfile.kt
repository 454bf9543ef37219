package com.dalrera.android.services.account.api.data

import android.os.Parcel
import android.os.Parcelable
import app.parc.request.StringUtils
import java.util.ArrayList
import java.util.HashMap

/**
 * User profile with names, civility, logins, extras and entries
 */
open class BaseUserProfile : Parcelable {

    /**
     * last name of the user, null if unknown
     */
    private var lastName: String? = null

    /**
     * first name of the user, null if unknown
     */
    private var firstName: String? = null

    /**
     * civility of the user, null if unknown
     */
    private var civility: String? = null

    /**
     * list of logins owned by the user
     */
    private var loginList: MutableList<String> = ArrayList()

    /**
     * map of extras associated to the user
     */
    private val extras: MutableMap<String, String> = HashMap()

    /**
     * list of entries to be associated to the user
     */
    private val userEntries: MutableList<BaseUserEntry> = ArrayList()

    /*****
     * Constructors
     *****/

    constructor()

    /*****
     * Parcelable
     *****/

    override fun describeContents(): Int = 0

    override fun toString(): String {
        return ""
    }

    /**
     * This field order is the parcel layout, and the parcel constructor must read the same
     * sequence.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(lastName)
        dest.writeString(firstName)
        dest.writeString(civility)
        dest.writeStringList(loginList)
        // Extras are written as a count followed by alternating key and value strings.
        dest.writeInt(this.extras.size)
        for (entry in extras.entries) {
            dest.writeString(entry.key)
            dest.writeString(entry.value)
        }
        // writeList stores each entry as a Parcelable, which needs a class loader when read back.
        dest.writeList(userEntries)
    }

    /**
     * Names and civility keep null as null; only extras values are turned into empty strings.
     */
    protected constructor(parcel: Parcel) {
        lastName = parcel.readString()
        firstName = parcel.readString()
        civility = parcel.readString()
        // Falls back to an empty list when the parcel holds a null string list.
        loginList = parcel.createStringArrayList() ?: ArrayList()
        val map = HashMap<String, String>()
        val size = parcel.readInt()
        (0 until size).forEach {
            val key = parcel.readString()
            val value = parcel.readString()
            // Pairs with a null key are skipped rather than stored.
            if (key != null) {
                map[key] = StringUtils.emptyIfNull(value)
            }
        }
        extras.putAll(map)
        // BaseUserEntry's class loader lets readList resolve its CREATOR. Entries are appended to
        // the existing list.
        parcel.readList(userEntries, BaseUserEntry::class.java.classLoader)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BaseUserProfile> = object : Parcelable.Creator<BaseUserProfile> {
            override fun createFromParcel(source: Parcel): BaseUserProfile {
                return BaseUserProfile(source)
            }

            override fun newArray(size: Int): Array<BaseUserProfile?> = arrayOfNulls(size)
        }
    }
}
