package com.dalrera.android.services.core.sfr.internal.data.cdn;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The more-info settings published on the CDN: the more-info pages for mobile and for TV.
 */
public class WsMoreInfoSettingsData {

    @Expose
    @SerializedName("mobile")
    @Nullable
    private List<WsMoreInfoData> mobile;

    @Expose
    @SerializedName("tv")
    @Nullable
    private List<WsMoreInfoData> tv;

    @Nullable
    public List<WsMoreInfoData> getMobile() {
        return mobile;
    }

    @Nullable
    public List<WsMoreInfoData> getTv() {
        return tv;
    }
}
