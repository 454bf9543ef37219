/*
 * Holds descriptive facts about a device in a mutable Gson model, with a copy constructor and a
 * toString that hides the contents. Every property carries @Expose, so all of them are kept even
 * when Gson is set to skip fields without that annotation.
 */
package com.dalrera.android.services.core.internal.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so anything not collected stays null. The SerializedName value gives each field's
 * serialized key.
 */
class Device {

    @Expose
    @SerializedName(value = "id")
    var id: String? = null

    @Expose
    @SerializedName(value = "name")
    var name: String? = null

    @Expose
    @SerializedName(value = "manufacturer")
    var manufacturer: String? = null

    @Expose
    @SerializedName(value = "lastReboot")
    var lastReboot: String? = null

    @Expose
    @SerializedName(value = "version")
    var version: String? = null

    @Expose
    @SerializedName(value = "device")
    var device: String? = null

    /**
     * Memory and storage amounts are Long values, while dates and versions stay plain strings, so
     * no format is enforced on them.
     */
    @Expose
    @SerializedName(value = "ramInMb")
    var ramInMb: Long? = null

    @Expose
    @SerializedName(value = "processor")
    var processor: String? = null

    @Expose
    @SerializedName(value = "totalSpaceInMb")
    var totalSpaceInMb: Long? = null

    @Expose
    @SerializedName(value = "freeSpaceInMb")
    var freeSpaceInMb: Long? = null

    @Expose
    @SerializedName(value = "playServicesVersion")
    var playServicesVersion: String? = null

    @Expose
    @SerializedName(value = "playServicesInstallDate")
    var playServicesInstallDate: String? = null

    @Expose
    @SerializedName(value = "hmsVersion")
    var hmsVersion: String? = null

    @Expose
    @SerializedName(value = "hmsInstallDate")
    var hmsInstallDate: String? = null

    @Expose
    @SerializedName(value = "adId")
    var adId: String? = null

    @Expose
    @SerializedName(value = "macAddress")
    var macAddress: String? = null

    constructor()

    /**
     * Copies all sixteen properties one by one. Strings and boxed Longs are immutable, so the copy
     * shares no mutable state with the source.
     */
    constructor(device: Device) {
        id = device.id
        name = device.name
        manufacturer = device.manufacturer
        lastReboot = device.lastReboot
        version = device.version
        // The parameter shadows the device property, so the target must be qualified with this.
        this.device = device.device
        ramInMb = device.ramInMb
        processor = device.processor
        totalSpaceInMb = device.totalSpaceInMb
        freeSpaceInMb = device.freeSpaceInMb
        playServicesVersion = device.playServicesVersion
        playServicesInstallDate = device.playServicesInstallDate
        hmsVersion = device.hmsVersion
        hmsInstallDate = device.hmsInstallDate
        adId = device.adId
        macAddress = device.macAddress
    }

    /**
     * Returns an empty string, so logging or printing a Device shows none of its fields.
     */
    override fun toString(): String {
        return ""
    }
}
