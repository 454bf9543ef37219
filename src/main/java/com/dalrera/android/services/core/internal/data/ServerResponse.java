package com.dalrera.android.services.core.internal.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;

import util.TimeUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerResponse {

    /**
     * Stores the server timestamp together with the device time at which it was received.
     * @param ts The server timestamp; when it cannot be parsed the device time is used instead
     */
    public ServerResponse(@Nullable String ts) {

        // Read once so that, when the server time is unusable, both fields hold the same instant.
        final long deviceTs = System.currentTimeMillis();
        serverTimestamp = TimeUtils.parseToMillis(ts);
        // A parse result of 0 counts as failure. An unparsable ts at device time 1700 gives
        // serverTimestamp 1700 and deviceTimestamp 1700.
        if (serverTimestamp == 0) {
            serverTimestamp = deviceTs;
        }
        deviceTimestamp = deviceTs;
    }

    /**
     * Leaves both timestamps at 0.
     */
    public ServerResponse() {

    }

    @ColumnInfo(name = "server_timestamp")
    public long serverTimestamp = 0;

    /**
     * The local device time with {@link System#currentTimeMillis()} when {@link ServerResponse#serverTimestamp} was received
     */
    @ColumnInfo(name = "device_timestamp")
    public long deviceTimestamp = 0;

    @Override
    @NonNull
    public String toString() {
        return "";
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(ServerResponse.class);
}
