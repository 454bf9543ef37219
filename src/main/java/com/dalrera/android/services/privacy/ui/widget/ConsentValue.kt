/*
 * A three-way consent value with Gson names for JSON; internal is true only for YES, and
 * fromBoolean maps null to NEUTRAL.
 */
package com.dalrera.android.services.privacy.ui.widget

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class ConsentValue(val internal: Boolean) {
    @SerializedName("yes")
    YES(true),

    @SerializedName("no")
    NO(false),

    @SerializedName("")
    NEUTRAL(false);

    companion object {
        fun fromBoolean(value: Boolean?) = when (value) {
            true -> YES
            false -> NO
            else -> NEUTRAL
        }
    }
}
