package com.dalrera.android.services.core.sfr.internal.data.cdn;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One application of the operator's application list published on the CDN, stored with the
 * time it was received.
 */
@Entity(tableName = "dalrera_core_sfr_application")
public class WsApplicationData {

    @Expose
    @SerializedName("packageName")
    @NonNull
    @androidx.room.PrimaryKey
    @ColumnInfo(name = "package_name")
    public String packageName = "";

    @Expose
    @SerializedName("name")
    @Nullable
    @ColumnInfo(name = "name")
    public String name;

    @Expose
    @SerializedName("description")
    @Nullable
    @ColumnInfo(name = "description")
    public String description;

    @Expose
    @SerializedName("icon")
    @Nullable
    @ColumnInfo(name = "icon")
    public String icon;

    @ColumnInfo(name = "timestamp")
    public long timestamp = System.currentTimeMillis();

    public WsApplicationData() {
    }

    /** When this data was received, in milliseconds. */
    public long getTimestamp() {
        return timestamp;
    }
}
