/*
 * Room stores each picture as one row keyed by version, index, language and orientation, and the
 * same object can also travel in a Parcel. The public constructor sets the four key values; image
 * is filled in later and may stay null. The parcel constructor reads the fields in exactly the
 * order writeToParcel writes them.
 */
package com.dalrera.android.services.core.sfr.internal.data.cdn;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

/**
 * One splash picture: its position in the settings picture list, for one settings version,
 * language and orientation, with the downloaded bytes once stored.
 */
@Entity(tableName = "dalrera_core_sfr_splash_pictures",
        primaryKeys = {"version", "image_index", "language", "orientation"})
public class WsSplashPicture implements Parcelable {

    @ColumnInfo(name = "version")
    public int version;

    @ColumnInfo(name = "image_index")
    public int index;

    @NonNull
    @ColumnInfo(name = "language")
    public String language;

    @NonNull
    @ColumnInfo(name = "orientation")
    public String orientation;

    @Nullable
    @ColumnInfo(name = "image", typeAffinity = ColumnInfo.BLOB)
    public byte[] image;

    public WsSplashPicture(int version, int index, @NonNull String language, @NonNull String orientation) {
        this.version = version;
        this.index = index;
        this.language = language;
        this.orientation = orientation;
    }

    // The reading order must match writeToParcel: int, int, string, string, byte array. Swapping
    // any two writes would shift every later value.
    protected WsSplashPicture(Parcel in) {
        version = in.readInt();
        index = in.readInt();
        language = in.readString();
        orientation = in.readString();
        // createByteArray returns null when a null array was written, so a picture without bytes
        // comes back with a null image.
        image = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(version);
        dest.writeInt(index);
        dest.writeString(language);
        dest.writeString(orientation);
        dest.writeByteArray(image);
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are reported.
        return 0;
    }

    public static final Creator<WsSplashPicture> CREATOR = new Creator<WsSplashPicture>() {
        @Override
        public WsSplashPicture createFromParcel(Parcel in) {
            return new WsSplashPicture(in);
        }

        @Override
        public WsSplashPicture[] newArray(int size) {
            return new WsSplashPicture[size];
        }
    };
}
