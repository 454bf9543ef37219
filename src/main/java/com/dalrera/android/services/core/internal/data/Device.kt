package com.dalrera.android.services.core.internal.data

import com.google.gson.annotations.Expose as a_2
import com.google.gson.annotations.SerializedName as c

/**
 * Every field is nullable, so anything not collected stays null. The c value gives each field's
 * serialized key.
 */
class Device {

    @a_2
    @c(value = "id")
    var id: String? = null

    @a_2
    @c(value = "name")
    var name: String? = null

    @a_2
    @c(value = "manufacturer")
    var manufacturer: String? = null

    @a_2
    @c(value = "lastReboot")
    var lastReboot: String? = null

    @a_2
    @c(value = "version")
    var version: String? = null

    @a_2
    @c(value = "device")
    var device: String? = null

    @a_2
    @c(value = "ramInMb")
    var ramInMb: Long? = null

    @a_2
    @c(value = "processor")
    var processor: String? = null

    @a_2
    @c(value = "totalSpaceInMb")
    var totalSpaceInMb: Long? = null

    @a_2
    @c(value = "freeSpaceInMb")
    var freeSpaceInMb: Long? = null

    @a_2
    @c(value = "playServicesVersion")
    var playServicesVersion: String? = null

    @a_2
    @c(value = "playServicesInstallDate")
    var playServicesInstallDate: String? = null

    @a_2
    @c(value = "hmsVersion")
    var hmsVersion: String? = null

    @a_2
    @c(value = "hmsInstallDate")
    var hmsInstallDate: String? = null

    @a_2
    @c(value = "adId")
    var adId: String? = null

    @a_2
    @c(value = "macAddress")
    var macAddress: String? = null

    constructor()

    /**
     * This copies field by field. The types are Strings and Longs, so the copy does not share
     * mutable state with the source. A new field must also be added here, or copies will silently
     * lose it.
     */
    constructor(device: Device) {
        id = device.id
        name = device.name
        manufacturer = device.manufacturer
        lastReboot = device.lastReboot
        version = device.version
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
     * This returns an empty string, so logging a Device shows none of its fields, including adId
     * and macAddress.
     */
    override fun toString(): String {
        return ""
    }
}
