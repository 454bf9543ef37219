/*
 * Holds the splash settings that Gson reads from the CDN's JSON, stores them as a Room row keyed
 * by version, and passes them between components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the fields in the same order, and the version is preceded by a presence
 * flag. The list getters turn a missing list into an empty one, and isValid decides whether the
 * settings can be used.
 */
package com.dalrera.android.services.core.sfr.internal.data.cdn;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The splash settings published on the CDN: a version, the languages, screen sizes and
 * orientations the pictures exist for, and the picture file names in display order. Stored in
 * the CDN database with the number of times the splash has run.
 */
@Entity(tableName = "dalrera_core_sfr_splash_settings")
public class WsSplashSettingsData implements Parcelable {

    /**
     * Primary key of the table, so each version has one row. It is null when the JSON has no
     * version.
     */
    @Expose
    @SerializedName("version")
    @PrimaryKey
    @ColumnInfo(name = "splash_version")
    @Nullable
    private Integer splashVersion;

    @Expose
    @SerializedName("language")
    @ColumnInfo(name = "language")
    @Nullable
    private List<String> language;

    @Expose
    @SerializedName("size")
    @ColumnInfo(name = "size")
    @Nullable
    private List<String> size;

    @Expose
    @SerializedName("orientation")
    @ColumnInfo(name = "orientation")
    @Nullable
    private List<String> orientation;

    @Expose
    @SerializedName("images")
    @ColumnInfo(name = "images")
    @Nullable
    private List<String> images;

    @ColumnInfo(name = "splash_run")
    private int splashRun;

    public WsSplashSettingsData() {
    }

    protected WsSplashSettingsData(Parcel in) {
        // Reads the flag written by writeToParcel first. A negative flag means no version;
        // otherwise the next int is the version. The reads below follow the same order as the
        // writes.
        splashVersion = in.readInt() < 0 ? null : in.readInt();
        language = in.createStringArrayList();
        size = in.createStringArrayList();
        orientation = in.createStringArrayList();
        images = in.createStringArrayList();
        splashRun = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null version is written as -1 alone. Otherwise a 1 is followed by the value, so
        // version 7 is written as 1, 7.
        if (splashVersion == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeInt(splashVersion);
        }
        // A null list goes through the Parcel as null and comes back null, not empty.
        dest.writeStringList(language);
        dest.writeStringList(size);
        dest.writeStringList(orientation);
        dest.writeStringList(images);
        dest.writeInt(splashRun);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WsSplashSettingsData> CREATOR = new Creator<WsSplashSettingsData>() {
        @Override
        public WsSplashSettingsData createFromParcel(Parcel in) {
            return new WsSplashSettingsData(in);
        }

        @Override
        public WsSplashSettingsData[] newArray(int size) {
            return new WsSplashSettingsData[size];
        }
    };

    /**
     * Settings are usable when they have a version and at least one language, orientation and
     * picture.
     */
    public boolean isValid() {
        // The size list is not checked. For example, version 3 with languages [fr], orientations
        // [landscape] and no images is invalid.
        return splashVersion != null
                && language != null && !language.isEmpty()
                && orientation != null && !orientation.isEmpty()
                && images != null && !images.isEmpty();
    }

    @Nullable
    public Integer getSplashVersion() {
        return splashVersion;
    }

    /** The version, 0 when there is none. */
    public int getSplashVersionInt() {
        return splashVersion != null ? splashVersion : 0;
    }

    public void setSplashVersion(@Nullable Integer splashVersion) {
        this.splashVersion = splashVersion;
    }

    @NonNull
    public List<String> getLanguage() {
        // When the field is null, each call returns a new empty list that is not stored. Items
        // added to it are lost unless setLanguage is called.
        return language != null ? language : new ArrayList<>();
    }

    public void setLanguage(@Nullable List<String> language) {
        this.language = language;
    }

    @NonNull
    public List<String> getSize() {
        return size != null ? size : new ArrayList<>();
    }

    public void setSize(@Nullable List<String> size) {
        this.size = size;
    }

    @NonNull
    public List<String> getOrientation() {
        return orientation != null ? orientation : new ArrayList<>();
    }

    public void setOrientation(@Nullable List<String> orientation) {
        this.orientation = orientation;
    }

    @NonNull
    public List<String> getImages() {
        return images != null ? images : new ArrayList<>();
    }

    public void setImages(@Nullable List<String> images) {
        this.images = images;
    }

    public int getSplashRun() {
        return splashRun;
    }

    public void setSplashRun(int splashRun) {
        this.splashRun = splashRun;
    }
}
