/*
 * Defines a provider-neutral push contract: an implementation turns a platform message Parcelable
 * into a RemoteMessage and reports a registration token through SuccessListener. RemoteMessage
 * carries the data map plus collapse key, sender and message id, and is itself Parcelable. Its
 * parcel constructor reads fields in exactly the order writeToParcel writes them.
 */
package com.dalrera.android.services.platform.interfaces

import android.os.Parcel
import android.os.Parcelable
import app.push.PushProvider

interface XmsPushDataService {

    /**
     * The shown implementation returns null when the Parcelable is not a message type it
     * recognises.
     */
    fun toRemoteMessage(parcelable: Parcelable): RemoteMessage?

    fun fetchToken(successListener: SuccessListener)

    interface SuccessListener {
        fun onToken(provider: PushProvider, token: String)
    }

    open class RemoteMessage(
        val data: Map<String, String>,
        val collapseKey: String?,
        val from: String?,
        val messageId: String?
    ) :
        Parcelable {

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<RemoteMessage> = object : Parcelable.Creator<RemoteMessage> {
                override fun createFromParcel(parcel: Parcel): RemoteMessage {
                    return RemoteMessage(parcel)
                }

                override fun newArray(size: Int): Array<RemoteMessage?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Reads must follow writeToParcel's order of map, collapse key, sender, message id;
         * changing one side alone misreads every later field.
         */
        @Suppress("UNCHECKED_CAST")
        constructor(parcel: Parcel) : this(
            parcel.readHashMap(String::class.java.classLoader) as Map<String, String>,
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeMap(data)
            parcel.writeString(collapseKey)
            parcel.writeString(from)
            parcel.writeString(messageId)
        }

        /**
         * Zero declares that the parcel holds no special objects such as file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }

        override fun toString(): String {
            return ""
        }
    }

}
