package com.dalrera.android.services.core.internal.data.use;

import androidx.annotation.NonNull;

import com.dalrera.android.services.core.internal.data.Application;
import com.dalrera.android.services.core.internal.data.Device;

import serialization.ApiField;
import serialization.ApiName;

public class UseAppRequest {
    @ApiField
    @ApiName("device")
    private final Device device;
    @ApiField
    @ApiName("application")
    private final Application application;

    /**
     * Callers must pass non-null values, since the getters promise non-null.
     */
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
