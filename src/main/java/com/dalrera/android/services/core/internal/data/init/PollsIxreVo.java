package com.dalrera.android.services.core.internal.data.init;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The poll thresholds of the init-app answer: the activity counts after which the NPS survey and
 * the store rating are proposed.
 */
public class PollsIxreVo {
    @Expose
    @SerializedName("nps")
    private int nps;
    @Expose
    @SerializedName("redirectToStore")
    private int redirectToStore;

    public int getNps() {
        return nps;
    }

    public int getRedirectToStore() {
        return redirectToStore;
    }

    @Override
    @NonNull
    public String toString() {
        return "";
    }
}
