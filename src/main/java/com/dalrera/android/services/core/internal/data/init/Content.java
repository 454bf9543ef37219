/*
 * One key/value pair that Gson reads from a configuration's content list. Either field stays null
 * when the JSON lacks it, and toString returns an empty string.
 */
package com.dalrera.android.services.core.internal.data.init;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One configuration value: a key and its value.
 */
public class Content {
    @Expose
    @SerializedName("key")
    private String key;
    @Expose
    @SerializedName("value")
    private String value;

    @Nullable
    public String getKey() {
        return key;
    }

    @Nullable
    public String getValue() {
        return value;
    }

    @Override
    @NonNull
    public String toString() {
        return "";
    }
}
