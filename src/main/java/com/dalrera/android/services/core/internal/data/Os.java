package com.dalrera.android.services.core.internal.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nc.a_2;
import nc.c;

/**
 * Operating-system fields sent with a session, all starting null. versionCode is an Integer here,
 * not the Long used by Application.
 */
public class Os {

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public Integer getVersionCode() {
        return versionCode;
    }

    @Nullable
    public String getVersionName() {
        return versionName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    @Override
    @NonNull
    public String toString() {
        return "";
    }

    @a_2
    @c("name")
    private String name;

    @a_2
    @c("versionCode")
    private Integer versionCode;

    @a_2
    @c("versionName")
    private String versionName;
}
