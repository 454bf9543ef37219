package com.dalrera.android.services.core.internal.data.init;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * What the application must do after init-app: "SHOULD_WORK", "SHOULD_UPGRADE", "MUST_UPGRADE"
 * or "NOT_COMPATIBLE", with the message to show, where to download the new version, and how
 * many times to show it.
 */
public class Action {
    @Expose
    @SerializedName("action")
    private String action;
    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("downloadUrl")
    private String downloadUrl;
    @Expose
    @SerializedName("count")
    private int count;

    @Nullable
    public String getAction() {
        return action;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    @Nullable
    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getCount() {
        return count;
    }

    @Override
    @NonNull
    public String toString() {
        return "";
    }
}
