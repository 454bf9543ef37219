/*
 * Gson model for the reply to an update request, carrying identities and a ts string. Both fields
 * are @Expose and start null until Gson or a setter fills them, so callers must handle a missing
 * value.
 */
package com.dalrera.android.services.core.internal.data.update;

import androidx.annotation.Nullable;

import com.dalrera.android.services.core.internal.data.Identities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateAppResponse {
    @Expose
    @SerializedName("identities")
    private Identities identities;
    @Expose
    @SerializedName("ts")
    private String ts;

    @Nullable
    public Identities getIdentities() {
        return identities;
    }

    @Nullable
    public String getTs() {
        return ts;
    }

    public void setIdentities(Identities identities) {
        this.identities = identities;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }
}
