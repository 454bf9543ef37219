package com.dalrera.android.services.common.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * This class is the represent the class which will contains information about the current status of the application based on the configuration of this current application.
 * <p>
 * An instance of this class is persistent to the Sun Database so you need to add the {@link PrimaryKey} and corresponding {@link ColumnInfo} datatype on value if you
 * change the serialized values.
 */
@Entity(tableName = "init_app_status")
public class Status implements Parcelable {

    /**
     * Set by default the id of the provide version
     */
    @PrimaryKey
    @ColumnInfo(name = "id")
    public int id = 0;

    /**
     * Constant used as {@link Integer} to define that the application version is fully usable.
     */
    public final static int ACTION_OK = 0;

    /**
     * Constant used as {@link Integer} to define that the application version should work.
     */
    public final static int ACTION_SHOULD_WORK = 1;

    /**
     * Constant used as {@link Integer} to define that the application version should be upgrade, but it is possible to continue.
     */
    public final static int ACTION_UPGRADE_MODE_RECOMMENDED = 2;

    /**
     * Constant used as {@link Integer} to define that the application version should be upgrade, but it is not possible to continue..
     */
    public final static int ACTION_UPGRADE_MODE_MANDATORY = 3;


    /**
     * Constant used as {@link Integer} to define that the application version is not compatible with your back-office.
     */
    public final static int ACTION_NOT_COMPATIBLE = 4;

    /**
     * This field will contains the action which will apply to the current status.
     */
    @ColumnInfo(name = "app_action")
    public final int action;


    /**
     * This field will contains the an information message which will be push to the application if you the {@link Status#action} is set to {@link Status#ACTION_SHOULD_WORK}.
     */
    @ColumnInfo(name = "message")
    @Nullable
    public final String message;

    /**
     * This field will contains an optional URL regarding your application
     * as an information message which will be push to the application if you the {@link Status#action} is set to {@link Status#ACTION_SHOULD_WORK}.
     */
    @ColumnInfo(name = "url")
    @Nullable
    public final String url;

    /**
     * Display counter kept in memory only; it is not stored in the database.
     */
    @Ignore
    public int displayCount;

    /**
     * This field will contains the latest count of time the same message will be push to the UI.
     */
    @ColumnInfo(name = "count")
    public final int count;


    /**
     * Neither constructor sets id, so every instance keeps primary key 0 unless the field is
     * assigned afterwards. displayCount also starts at 0.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public Status(int action, String message, String url, int count) {
        this.action = action;
        this.message = message;
        this.url = url;
        this.count = count;
    }

    @Override
    @NonNull
    public String toString() {
        return "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only action, message, url and count go into the parcel. After unparceling, id and
        // displayCount are back at 0. The write order must match Status(Parcel).
        dest.writeInt(this.action);
        dest.writeString(this.message);
        dest.writeString(this.url);
        dest.writeInt(this.count);
    }

    protected Status(Parcel in) {
        this.action = in.readInt();
        // message and url may be null in both directions, since writeString and readString carry
        // null.
        this.message = in.readString();
        this.url = in.readString();
        this.count = in.readInt();
    }

    public static final Parcelable.Creator<Status> CREATOR = new Parcelable.Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel source) {
            return new Status(source);
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };
}
