/*
 * Mutable holder for the usage report body: callers fill it through the setters, then Gson
 * serialises the six @Expose fields under their JSON names. The class itself requires nothing, so
 * a field left unset stays null and its getter returns null. The setters store the given
 * references as they are.
 */
package com.dalrera.android.services.core.internal.data.report;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrera.android.services.core.internal.data.Application;
import com.dalrera.android.services.core.internal.data.Device;
import com.dalrera.android.services.core.internal.data.Network;
import com.dalrera.android.services.core.internal.data.Os;
import com.dalrera.android.services.core.internal.data.Session;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The usage report sent to the usage service: the device, system, application and network, and
 * the closed sessions with their tags.
 */
public class ReportUsageRequest {
    @Expose
    @SerializedName("application")
    private Application application;
    @Expose
    @SerializedName("device")
    private Device device;
    @Expose
    @SerializedName("network")
    private Network network;
    @Expose
    @SerializedName("os")
    private Os os;
    /**
     * Holds the caller's own list, so a change made to that list after setSessions and before the
     * request is sent shows up in the report.
     */
    @Expose
    @SerializedName("sessions")
    private List<Session> sessions;
    /**
     * The report time as a string; its format is whatever the caller passes to setTs.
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
    public Network getNetwork() {
        return network;
    }

    @Nullable
    public Os getOs() {
        return os;
    }

    @Nullable
    public List<Session> getSessions() {
        return sessions;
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

    public void setNetwork(Network network) {
        this.network = network;
    }

    public void setOs(Os os) {
        this.os = os;
    }

    public void setSessions(List<Session> sessions) {
        this.sessions = sessions;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    /**
     * Returns an empty string, so logging a request prints none of its device, network or session
     * content.
     */
    @Override
    @NonNull
    public String toString() {
        return "";
    }
}
