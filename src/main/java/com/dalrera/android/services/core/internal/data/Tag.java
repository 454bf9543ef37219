/*
 * One tag for Gson, Room and Android Parcel transfer: a timestamp string, a type, a key, a value
 * and an extra Bundle under the kv key. It also has a generated row id and a session id, which are
 * never written to JSON. writeToParcel and the Parcel constructor, reached through CREATOR, must
 * keep these seven fields in the same order.
 */
package com.dalrera.android.services.core.internal.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import util.TimeUtils;

@Entity
public class Tag implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Nullable
    public String getKey() {
        return key;
    }

    @Nullable
    public Bundle getKvStore() {
        return kvStore;
    }

    /**
     * Never returns null: when ts is unset, it formats the current time without storing it, so two
     * calls on such a tag can return different strings. Gson reads the ts field directly, not this
     * getter, so JSON output never sees the substitute.
     */
    @NonNull
    public String getTs() {
        return ts == null ? TimeUtils.formatTimestamp(System.currentTimeMillis()) : ts;
    }

    @Nullable
    public String getType() {
        return type;
    }

    @Nullable
    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setKvStore(Bundle kvStore) {
        this.kvStore = kvStore;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    @NonNull
    public String toString() {
        return super.toString();
    }

    @Expose(serialize = false)
    @PrimaryKey(autoGenerate = true)
    public long dbId = 0;

    @Expose(serialize = false)
    @ColumnInfo(name = "tag_session_id")
    public long sessionId;

    @Expose
    @SerializedName("ts")
    @ColumnInfo(name = "tag_ts")
    public String ts;

    @Expose
    @SerializedName("type")
    @ColumnInfo(name = "tag_type")
    public String type;

    @Expose
    @SerializedName("key")
    @ColumnInfo(name = "tag_key")
    public String key;

    @Expose
    @SerializedName("value")
    @ColumnInfo(name = "tag_value")
    public String value;

    @Expose
    @SerializedName("kv")
    @ColumnInfo(name = "tag_info")
    public Bundle kvStore;

    public Tag() {

    }

    public static final Creator<Tag> CREATOR = new Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel in) {
            return new Tag(in);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };

    /**
     * Reads the two longs, the four strings and the Bundle in write order. The Bundle is read with
     * this class's loader so that the values inside it can be unparcelled.
     */
    protected Tag(Parcel in) {
        dbId = in.readLong();
        sessionId = in.readLong();
        ts = in.readString();
        type = in.readString();
        key = in.readString();
        value = in.readString();
        kvStore = in.readBundle(getClass().getClassLoader());
    }

    /**
     * Writes dbId and sessionId first, then ts, type, key and value, then kvStore. Any new field
     * must be added at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(dbId);
        dest.writeLong(sessionId);
        dest.writeString(ts);
        dest.writeString(type);
        dest.writeString(key);
        dest.writeString(value);
        dest.writeBundle(kvStore);
    }
}
