/*
 * Gson holder for the operating system's name, its integer version code and its version name, each
 * under a JSON key equal to its field name. All three start null, and the getters return null
 * until a setter or Gson fills them.
 */
package com.dalrera.android.services.core.internal.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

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

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("versionCode")
    private Integer versionCode;

    @Expose
    @SerializedName("versionName")
    private String versionName;
}
