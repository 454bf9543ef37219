/*
 * Records the outcome of a call to one of five web services, identified by the int constants, for
 * Room and Gson. The table key is the pair of service and success flag, so the table holds at most
 * one success row and one failure row per service. Instances come from the Builder, which fills in
 * defaults, or from the no-arg constructor. Only ts, code and message are marked for Gson.
 */
package com.dalrera.android.services.core.internal.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Entity(primaryKeys = {"service", "success"})
public class WsResult {

    /**
     * Get app Ws
     */
    public static final int GET_APP = 3;

    /**
     * Update app Ws
     */
    public static final int UPDATE_APP = 1;

    /**
     * Init app Ws
     */
    public static final int INIT_APP = 0;

    /**
     * Report usage Ws
     */
    public static final int REPORT_USAGE = 2;

    /**
     * Real time report usage Ws
     */
    public static final int REALTIME_REPORT_USAGE = 4;

    @Retention(RetentionPolicy.SOURCE)
    public @interface WsId {
    }

    public WsResult() {

    }

    private WsResult(int service,
                     boolean isSuccessful,
                     @NonNull Integer errorType,
                     @NonNull String serverTs,
                     long localTs,
                     @NonNull Integer errorCode,
                     @NonNull String errorMessage) {
        this.service = service;
        this.isSuccessful = isSuccessful;
        this.errorType = errorType;
        this.serverTs = serverTs;
        this.localTs = localTs;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    // Only service and the success flag are required. The other values start at 0, an empty string
    // or the current time, and each with-method replaces one of them and returns the same builder
    // for chaining.
    public static class Builder {

        public Builder(int service, boolean successful) {
            this.service = service;
            this.successful = successful;
        }

        private int service;

        private boolean successful;

        private Integer errorType = 0;

        private String serverTs = "";

        /**
         * Taken when the Builder is created, not when build runs, so a builder kept for a while
         * records its creation time unless withLocalTs is called.
         */
        private long localTs = System.currentTimeMillis();

        private Integer errorCode = 0;

        private String errorMessage = "";

        public Builder withErrorType(Integer errorType) {
            this.errorType = errorType;
            return this;
        }

        public Builder withServerTs(String serverTs) {
            this.serverTs = serverTs;
            return this;
        }

        public Builder withLocalTs(long localTs) {
            this.localTs = localTs;
            return this;
        }

        public Builder withErrorCode(Integer errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public Builder withErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
            return this;
        }

        /**
         * Passes the current values to the private constructor, and each call returns a new
         * object. For example, new Builder(INIT_APP, false).withErrorCode(500).build() gives
         * service 0, errorType 0 and an empty message.
         */
        public WsResult build(){
            return new WsResult(service,
                    successful,
                    errorType,
                    serverTs,
                    localTs,
                    errorCode,
                    errorMessage);
        }
    }

    @Nullable
    public Integer getErrorCode() {
        return errorCode;
    }

    @Nullable
    public String getErrorMessage() {
        return errorMessage;
    }

    @Nullable
    public String getServerTs() {
        return serverTs;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setServerTs(@Nullable String serverTs) {
        this.serverTs = serverTs;
    }

    @Override
    @NonNull
    public String toString() {
        return "";
    }

    @ColumnInfo(name = "service")
    public int service;

    // Second half of the table key beside service, so a success row and a failure row for the same
    // service are stored apart.
    @ColumnInfo(name = "success")
    public boolean isSuccessful;

    @ColumnInfo(name = "errorType")
    public Integer errorType = 0;

    @Expose
    @SerializedName("ts")
    @ColumnInfo(name = "server_ts")
    private String serverTs = "";

    // Defaults to the time the object is created through the no-arg constructor.
    @ColumnInfo(name = "local_ts")
    public long localTs = System.currentTimeMillis();

    @Expose
    @SerializedName("code")
    @ColumnInfo(name = "error_code")
    private Integer errorCode = 0;

    @Expose
    @SerializedName("message")
    @ColumnInfo(name = "error_message")
    private String errorMessage = "";
}
