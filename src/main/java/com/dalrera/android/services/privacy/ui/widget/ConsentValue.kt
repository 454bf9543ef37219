package com.dalrera.android.services.privacy.ui.widget

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as ApiName

@Keep
enum class ConsentValue(val internal: Boolean) {
    @ApiName("yes")
    YES(true),

    @ApiName("no")
    NO(false),

    @ApiName("")
    NEUTRAL(false);

    companion object {
        /**
         * A null value yields NEUTRAL.
         */
        fun fromBoolean(value: Boolean?) = when (value) {
            true -> YES
            false -> NO
            else -> NEUTRAL
        }
    }
}
