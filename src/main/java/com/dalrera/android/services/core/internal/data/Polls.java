package com.dalrera.android.services.core.internal.data;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;

/**
 * The poll thresholds of the last init-app response: the activity count after which the NPS
 * survey is proposed, and the one after which the store rating is proposed. Embedded in
 * {@link WsInitApp.Response}.
 */
public class Polls {

    @ColumnInfo(name = "nps")
    private final int nps;

    @ColumnInfo(name = "redirectToStore")
    private final int redirectToStore;

    public Polls(int nps, int redirectToStore) {
        this.nps = nps;
        this.redirectToStore = redirectToStore;
    }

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
