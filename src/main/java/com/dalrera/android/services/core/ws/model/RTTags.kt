/*
 * Holds one realtime tag event for upload, with serialized names that match the property names.
 * RealtimeTagSerializer writes these fields by hand under the same keys and leaves out some empty
 * optional ones.
 */
package com.dalrera.android.services.core.ws.model

import android.os.Bundle
import com.dalrera.android.services.core.internal.data.Network
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Only ts and sessionId are non-nullable. kv is an Android Bundle and network is a Network object,
 * so their JSON shape depends on how Gson serializes those types.
 */
internal data class RTTags(

    @SerializedName("ts")
    @Expose
    var ts: String,

    @SerializedName("sessionId")
    @Expose
    var sessionId: String,

    @SerializedName("sessionType")
    @Expose
    var sessionType: String?,

    @SerializedName("type")
    @Expose
    var type: String?,

    @SerializedName("key")
    @Expose
    var key: String?,

    @SerializedName("value")
    @Expose
    var value: String?,

    @SerializedName("identity")
    @Expose
    var identity: String?,

    @SerializedName("line")
    @Expose
    var line: String?,

    @SerializedName("order")
    @Expose
    var order: String?,

    @SerializedName("durationInMs")
    @Expose
    var durationInMs: Int?,

    @SerializedName("kv")
    @Expose
    var kv: Bundle?,

    @SerializedName("osVersionName")
    @Expose
    var osVersionName: String?,

    @SerializedName("appVersionName")
    @Expose
    var appVersionName: String?,

    @SerializedName("network")
    @Expose
    var network: Network?
)
