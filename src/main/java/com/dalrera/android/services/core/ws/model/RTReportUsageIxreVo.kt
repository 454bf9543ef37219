/*
 * Gson request body that puts a list of realtime tags under the JSON key "tags".
 */
package com.dalrera.android.services.core.ws.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

internal data class RTReportUsageIxreVo(

    @SerializedName("tags")
    @Expose
    var ts: List<RTTags>
)
