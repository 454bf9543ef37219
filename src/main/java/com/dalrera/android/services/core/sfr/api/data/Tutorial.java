/*
 * Parcelable holder for a tutorial's id and type, with type being TYPE_WIRE_FRAME (1) or
 * TYPE_BACKGROUND (0). The id carries a Room column name, so the same field maps to tutorial_id
 * when stored. Android rebuilds instances through CREATOR.
 */
package com.dalrera.android.services.core.sfr.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;

public class Tutorial implements Parcelable {

    /**
     * Wire frame tutorial type
     */
    public final static int TYPE_WIRE_FRAME = 1;

    /**
     * Background tutorial type
     */
    public final static int TYPE_BACKGROUND = 0;

    /**
     * Tutorial id
     */
    @ColumnInfo(name = "tutorial_id")
    private long id;

    /**
     * Tutorial type
     */
    private int type;

    /**
     * This flag is not written to or read from the Parcel. A Tutorial rebuilt from a Parcel
     * therefore always has downloaded set to false.
     */
    private boolean downloaded;

    public static final Parcelable.Creator<Tutorial> CREATOR
            = new Parcelable.Creator<Tutorial>() {
        @Override
        public Tutorial createFromParcel(Parcel in) {
            return new Tutorial(in);
        }

        @Override
        public Tutorial[] newArray(int size) {
            return new Tutorial[size];
        }
    };

    /**
     * Values must be read in the order writeToParcel writes them: first the long id, then the int
     * type. Changing one order without the other would mix up the values.
     */
    protected Tutorial(Parcel in) {
        id = in.readLong();
        type = in.readInt();
    }

    @NonNull
    @Override
    public String toString() {
        return "";
    }

    /**
     * Returns 0 because the Parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(type);
    }

}
