package com.dalrera.android.services.core.sfr.internal.data.cdn;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One more-info file: the application version it is for, the languages it exists in, the
 * language to use when the device one is missing, and the file name.
 */
public class WsMoreInfoDataFile {

    @Expose
    @SerializedName("version")
    @Nullable
    public String version;

    @Expose
    @SerializedName("language")
    @Nullable
    public List<String> language;

    @Expose
    @SerializedName("languageDefault")
    @Nullable
    public String languageDefault;

    @Expose
    @SerializedName("file")
    @Nullable
    public String file;
}
