/*
 * Gson fills name and content from one entry of the init-app configurations list. Either stays
 * null when its key is absent, and the getters return it as is.
 */
package com.dalrera.android.services.core.internal.data.init;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One named group of configuration values of the init-app answer.
 */
public class Configuration {
    @Expose
    @SerializedName("name")
    private String name;
    /**
     * The content list may be null rather than empty, so callers check it before iterating.
     */
    @Expose
    @SerializedName("content")
    private List<Content> content;

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public List<Content> getContent() {
        return content;
    }

    @Override
    @NonNull
    public String toString() {
        return "";
    }
}
