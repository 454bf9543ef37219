package com.dalrera.android.services.core.internal.data.report;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The usage service's answer to a usage report: the time it was received.
 */
public class ReportUsageResponse {
    @Expose
    @SerializedName("ts")
    private String ts;

    @Nullable
    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    @Override
    @NonNull
    public String toString() {
        return "";
    }
}
