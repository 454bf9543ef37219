package com.dalrera.android.services.core.internal.data.init;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The init-app answer of the usage service: its time, the action the application must take (keep
 * working, upgrade...), the configuration values and the poll thresholds.
 */
public class InitAppResponse {
    @Expose
    @SerializedName("ts")
    private String ts;
    @Expose
    @SerializedName("action")
    private Action action;
    @Expose
    @SerializedName("configurations")
    private List<Configuration> configurations;
    @Expose
    @SerializedName("polls")
    private PollsIxreVo polls;

    @Nullable
    public String getTs() {
        return ts;
    }

    @Nullable
    public Action getAction() {
        return action;
    }

    @Nullable
    public List<Configuration> getConfigurations() {
        return configurations;
    }

    @Nullable
    public PollsIxreVo getPolls() {
        return polls;
    }

    @Override
    @NonNull
    public String toString() {
        return "";
    }
}
