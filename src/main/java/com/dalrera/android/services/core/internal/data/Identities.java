/*
 * Gson holder for two lists of WsIdentity entries, read from the networkIdentities and
 * applicationIdentities keys. Both lists start null and stay null when the JSON lacks the key, so
 * callers must check the getters before iterating. The setters keep the given list itself, not a
 * copy.
 */
package com.dalrera.android.services.core.internal.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Identities {

    @Nullable
    public List<WsIdentity> getApplicationIdentities() {
        return applicationIdentities;
    }

    @Nullable
    public List<WsIdentity> getNetworkIdentities() {
        return networkIdentities;
    }

    public void setApplicationIdentities(List<WsIdentity> applicationIdentities) {
        this.applicationIdentities = applicationIdentities;
    }

    public void setNetworkIdentities(List<WsIdentity> networkIdentities) {
        this.networkIdentities = networkIdentities;
    }

    @Override
    @NonNull
    public String toString() {
        return "";
    }

    @Expose
    @SerializedName("networkIdentities")
    private List<WsIdentity> networkIdentities = null;

    @Expose
    @SerializedName("applicationIdentities")
    private List<WsIdentity> applicationIdentities = null;
}
