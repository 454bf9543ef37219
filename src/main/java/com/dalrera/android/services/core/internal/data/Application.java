/*
 * Holds the application details exchanged through Gson: an id, a version name and code, and push
 * connector, token, id and settings strings. Each JSON key equals its field name. Every field
 * starts null with the no-arg constructor and changes only through its setter, Gson or the copy
 * constructor. Callers must therefore handle null from every getter.
 */
package com.dalrera.android.services.core.internal.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Application {

    @Nullable
    public String getId() {
        return id;
    }

    @Nullable
    public String getPushConnector() {
        return pushConnector;
    }

    @Nullable
    public String getPushId() {
        return pushId;
    }

    @Nullable
    public String getPushSettings() {
        return pushSettings;
    }

    @Nullable
    public String getPushToken() {
        return pushToken;
    }

    @Nullable
    public Long getVersionCode() {
        return versionCode;
    }

    @Nullable
    public String getVersionName() {
        return versionName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPushConnector(String pushConnector) {
        this.pushConnector = pushConnector;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public void setPushSettings(String pushSettings) {
        this.pushSettings = pushSettings;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public void setVersionCode(Long versionCode) {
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
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("versionName")
    private String versionName;

    @Expose
    @SerializedName("versionCode")
    private Long versionCode;

    @Expose
    @SerializedName("pushConnector")
    private String pushConnector;

    @Expose
    @SerializedName("pushToken")
    private String pushToken;

    @Expose
    @SerializedName("pushId")
    private String pushId;

    @Expose
    @SerializedName("pushSettings")
    private String pushSettings;

    /**
     * Copies all seven fields one by one from the given instance, which must not be null. The
     * values are Strings and a Long, which are immutable, so a later setter call on either object
     * leaves the other unchanged.
     */
    public Application(Application app){
        this.id = app.id;
        this.versionName = app.versionName;
        this.versionCode = app.versionCode;
        this.pushConnector = app.pushConnector;
        this.pushToken = app.pushToken;
        this.pushId = app.pushId;
        this.pushSettings = app.pushSettings;
    }
    public Application(){

    }
}
