/*
 * Plain Gson model for the body of an app update request, grouping application, device,
 * identities, network and OS data with a ts string. Every field is marked @Expose, so a Gson
 * instance that only serializes exposed fields still writes all six under the given JSON names. A
 * new instance has every field null until the matching setter is called, which is why each getter
 * is @Nullable.
 */
package com.dalrera.android.services.core.internal.data.update;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrera.android.services.core.internal.data.Application;
import com.dalrera.android.services.core.internal.data.Device;
import com.dalrera.android.services.core.internal.data.Identities;
import com.dalrera.android.services.core.internal.data.Network;
import com.dalrera.android.services.core.internal.data.Os;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateAppRequest {
    @Expose
    @SerializedName("application")
    private Application application;
    @Expose
    @SerializedName("device")
    private Device device;
    @Expose
    @SerializedName("identities")
    private Identities identities;
    @Expose
    @SerializedName("network")
    private Network network;
    @Expose
    @SerializedName("os")
    private Os os;
    /**
     * The code gives ts no format and never parses it, so Gson writes whatever string the caller
     * set.
     */
    @Expose
    @SerializedName("ts")
    private String ts;

    @Nullable
    public Application getApplication() {
        return application;
    }

    @Nullable
    public Device getDevice() {
        return device;
    }

    @Nullable
    public Identities getIdentities() {
        return identities;
    }

    @Nullable
    public Network getNetwork() {
        return network;
    }

    @Nullable
    public Os getOs() {
        return os;
    }

    @Nullable
    public String getTs() {
        return ts;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setIdentities(Identities identities) {
        this.identities = identities;
    }

    public void setNetwork(Network network) {
        this.network = network;
    }

    public void setOs(Os os) {
        this.os = os;
    }

    /**
     * None of the setters check for null, so passing null just leaves that key without a value.
     */
    public void setTs(String ts) {
        this.ts = ts;
    }

    /**
     * This returns an empty string, so logging a request shows none of its fields.
     */
    @NonNull
    @Override
    public String toString() {
        return "";
    }
}
