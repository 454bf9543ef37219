/*
 * Represents a single realtime tag event that is stored as a Room row, serialized with Gson and
 * passed between components as a Parcelable. Room maps each property to an rt_tag_ prefixed column
 * and generates dbId, while Gson writes only the @Expose properties. The parcel constructor reads
 * fields in exactly the order writeToParcel writes them.
 */
package com.dalrera.android.services.core.internal.data

import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import util.TimeUtils

@Entity
class RealtimeTag: Parcelable {

    companion object {
        /**
         * Written in place of a null durationInMs because a parcel int cannot hold null, so a
         * genuine duration of -1 reads back as null.
         */
        private const val PARCELABLE_INT_UNDEF = -1

        @JvmField
        val CREATOR: Parcelable.Creator<RealtimeTag> = object : Parcelable.Creator<RealtimeTag> {
            override fun createFromParcel(source: Parcel): RealtimeTag {
                return RealtimeTag(source)
            }

            override fun newArray(size: Int): Array<RealtimeTag?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Stamped with the current time when the object is created; Room and Gson overwrite it when
     * they supply a value.
     */
    @Expose
    @SerializedName(value = "ts")
    @ColumnInfo(name = "rt_tag_ts")
    var ts: String? = TimeUtils.formatTimestamp(System.currentTimeMillis())

    /**
     * Zero means the row is not yet inserted, and Room assigns the next id on insert. Gson leaves
     * this field out when writing but can still read it.
     */
    @Expose(serialize = false)
    @PrimaryKey(autoGenerate = true)
    var dbId: Long = 0

    @SerializedName(value = "sessionId")
    @ColumnInfo(name = "rt_tag_session_id")
    var sessionId: String? = null

    @Expose
    @SerializedName(value = "sessionType")
    @ColumnInfo(name = "rt_tag_session_type")
    var sessionType: String? = null

    @Expose
    @SerializedName(value = "type")
    @ColumnInfo(name = "rt_tag_type")
    var type: String? = null

    @Expose
    @SerializedName(value = "key")
    @ColumnInfo(name = "rt_tag_key")
    var key: String? = null

    @Expose
    @SerializedName(value = "value")
    @ColumnInfo(name = "rt_tag_value")
    var value: String? = null

    @Expose
    @SerializedName(value = "identity")
    @ColumnInfo(name = "rt_tag_identity")
    var identity: String? = null

    @Expose
    @SerializedName(value = "line")
    @ColumnInfo(name = "rt_tag_line")
    var line: String? = null

    @Expose
    @SerializedName(value = "order")
    @ColumnInfo(name = "rt_tag_order")
    var order: String? = null

    @SerializedName(value = "durationInMs")
    @ColumnInfo(name = "rt_tag_duration_ms")
    var durationInMs: Int? = null

    @Expose
    @SerializedName(value = "kv")
    @ColumnInfo(name = "rt_tag_kv")
    var kvStore: Bundle? = null

    @Expose
    @SerializedName(value = "osVersionName")
    @ColumnInfo(name = "rt_tag_os")
    var osVersionName: String? = null

    @Expose
    @SerializedName(value = "appVersionName")
    @ColumnInfo(name = "rt_tag_device")
    var appVersionName: String? = null

    @Expose
    @SerializedName(value = "network")
    @ColumnInfo(name = "rt_tag_network")
    var network: Network? = null

    constructor()

    /**
     * Each read must match the type and order of the corresponding write in writeToParcel, or
     * later fields would pick up the wrong bytes.
     */
    private constructor(parcel: Parcel) : this() {
        dbId = parcel.readLong()
        sessionId = parcel.readString()
        sessionType = parcel.readString()
        ts = parcel.readString()
        type = parcel.readString()
        key = parcel.readString()
        value = parcel.readString()
        identity = parcel.readString()
        line = parcel.readString()
        order = parcel.readString()
        // Turns the -1 marker back into null.
        durationInMs = parcel.readInt().run {
            if (this == PARCELABLE_INT_UNDEF) {
                null
            } else {
                this
            }
        }
        // Passing this class loader lets the bundle rebuild any custom values it holds.
        kvStore = parcel.readBundle(RealtimeTag::class.java.classLoader)
        osVersionName = parcel.readString()
        appVersionName = parcel.readString()
        // On API 33 and later the typed overload is used, which checks the class; older releases
        // use the untyped call.
        network = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            parcel.readParcelable(RealtimeTag::class.java.classLoader, Network::class.java)
        } else {
            parcel.readParcelable(RealtimeTag::class.java.classLoader)
        }
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Keeps Object's default class-name-and-hash form.
     */
    override fun toString(): String {
        return super.toString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(dbId)
        dest.writeString(sessionId)
        dest.writeString(sessionType)
        dest.writeString(ts)
        dest.writeString(type)
        dest.writeString(key)
        dest.writeString(value)
        dest.writeString(identity)
        dest.writeString(line)
        dest.writeString(order)
        // A null duration is written as -1 so the int slot is always present.
        dest.writeInt(durationInMs ?: PARCELABLE_INT_UNDEF)
        dest.writeBundle(kvStore)
        dest.writeString(osVersionName)
        dest.writeString(appVersionName)
        dest.writeParcelable(network, flags)
    }
}
