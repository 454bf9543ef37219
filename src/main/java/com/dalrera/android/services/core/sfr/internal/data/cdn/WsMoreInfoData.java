package com.dalrera.android.services.core.sfr.internal.data.cdn;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One more-info page type with its files, one per application version.
 */
public class WsMoreInfoData {

    @Expose
    @SerializedName("type")
    @Nullable
    public String type;

    @Expose
    @SerializedName("files")
    @Nullable
    public List<WsMoreInfoDataFile> files;
}
