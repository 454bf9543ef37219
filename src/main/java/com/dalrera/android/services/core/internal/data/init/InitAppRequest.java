package com.dalrera.android.services.core.internal.data.init;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.Referrer;

import com.dalrera.android.services.core.internal.data.Application;
import com.dalrera.android.services.core.internal.data.Device;
import com.dalrera.android.services.core.internal.data.Network;
import com.dalrera.android.services.core.internal.data.Os;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The init-app request sent to the usage service when the application starts: what the device,
 * system, application and network are, when, and what launched the application.
 */
public class InitAppRequest {
    @Expose
    @SerializedName("application")
    @Nullable
    public Application application;
    @Expose
    @SerializedName("device")
    @Nullable
    public Device device;
    @Expose
    @SerializedName("network")
    @Nullable
    public Network network;
    @Expose
    @SerializedName("os")
    @Nullable
    public Os os;
    @Expose
    @SerializedName("ts")
    @Nullable
    public String ts;
    @Expose
    @SerializedName("referrer")
    @Nullable
    public Referrer referrer;

    @Override
    @NonNull
    public String toString() {
        return "";
    }
}
