/*
 * Turns one stored WsApplicationData into display values. A missing name becomes the package name
 * and a missing description becomes an empty string, so only the icon URL may be null.
 */
package com.dalrera.android.services.core.sfr.api.data;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrera.android.services.core.sfr.internal.data.cdn.WsApplicationData;

/**
 * One application of the operator's application list, as the list screen shows it.
 */
public class Application {

    @NonNull
    private final String packageName;
    @NonNull
    private final String appName;
    @NonNull
    private final String description;
    @Nullable
    private final String appIconUrl;

    public Application(@NonNull Context context, @NonNull WsApplicationData data) {
        this.packageName = data.packageName;
        // For data with packageName "com.example.app" and no name, getAppName returns
        // "com.example.app".
        this.appName = data.name != null ? data.name : data.packageName;
        this.description = data.description != null ? data.description : "";
        this.appIconUrl = data.icon;
    }

    @NonNull
    public String getPackageName() {
        return packageName;
    }

    @NonNull
    public String getAppName() {
        return appName;
    }

    @NonNull
    public String getDescription() {
        return description;
    }

    @Nullable
    public String getAppIconUrl() {
        return appIconUrl;
    }
}
