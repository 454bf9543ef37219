/*
 * Wraps the init-app response row, stored in table init_app_response under an int id. The embedded
 * ServerResponse adds its server and device timestamp columns to that row.
 */
package com.dalrera.android.services.core.internal.data;

import androidx.annotation.NonNull;
import androidx.room.Embedded;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

public class WsInitApp {


    @Embedded
    public Response mResponse;

    @Entity(tableName = "init_app_response")
    public static class Response {

        @PrimaryKey
        public int id;

        @Embedded
        public ServerResponse serverResponse;

        @Embedded
        public Polls polls;

        @Override
        @NonNull
        public String toString() {
            return "";
        }
    }
}
