/*
 * Fixed Gson model pairing device and application data for a use-app request. Both values are set
 * once in the constructor and are final, so a request cannot change after it is built.
 */
package com.dalrera.android.services.core.internal.data.use;

import androidx.annotation.NonNull;

import com.dalrera.android.services.core.internal.data.Application;
import com.dalrera.android.services.core.internal.data.Device;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UseAppRequest {
    @Expose
    @SerializedName("device")
    private final Device device;
    @Expose
    @SerializedName("application")
    private final Application application;

    public UseAppRequest(@NonNull Device device, @NonNull Application application) {
        this.device = device;
        this.application = application;
    }

    @NonNull
    public Application getApplication() {
        return application;
    }

    @NonNull
    public Device getDevice() {
        return device;
    }

    @NonNull
    @Override
    public String toString() {
        return "";
    }
}
