/*
 * Describes one app session for Gson and Room: timestamp, type, duration, trigger, nested
 * application, device, network and OS objects, tags and a stored tag count. The timestamp is kept
 * as a string for JSON and as milliseconds for the database. setTs and setTsInMillis keep the two
 * consistent by deriving each from the other. Ignore fields exist only in JSON, and Expose with
 * serialize false marks fields that are read from JSON but never written to it.
 */
package com.dalrera.android.services.core.internal.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import app.model.Trigger;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import util.TimeUtils;

@Entity
public class Session {

    /**
     * Expected values for the type field; setType accepts any string and does not check it against
     * these.
     */
    public static final String TYPE_VALUE_FOREGROUND = "foreground";
    public static final String TYPE_VALUE_BACKGROUND = "background";

    @Nullable
    public Application getApplication() {
        return application;
    }

    @Nullable
    public Device getDevice() {
        return device;
    }

    @Nullable
    public Integer getDurationInSecond() {
        return durationInSecond;
    }

    @Nullable
    public Network getNetwork() {
        return network;
    }

    @Nullable
    public Os getOs() {
        return os;
    }

    public Integer getRtTagsCount() {
        return rtTagsCount;
    }

    @Nullable
    public List<Tag> getTags() {
        return tags;
    }

    @Nullable
    public String getTrigger() {
        return trigger;
    }

    @Nullable
    public Trigger getTriggerFull() {
        return triggerFull;
    }

    @Nullable
    public String getTs() {
        return ts;
    }

    @Nullable
    public Long getTsInMillis(){
        return tsInMillis;
    }

    @Nullable
    public String getType() {
        return type;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setDurationInSecond(Integer durationInSecond) {
        this.durationInSecond = durationInSecond;
    }

    public void setNetwork(Network network) {
        this.network = network;
    }

    public void setOs(Os os) {
        this.os = os;
    }

    public void setRtTagsCount(Integer rtTagsCount) {
        this.rtTagsCount = rtTagsCount;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    /**
     * Setting the full trigger also clears the plain trigger string, so after this call only
     * triggerFull holds a trigger.
     */
    public void setTriggerFull(Trigger triggerFull) {
        this.triggerFull = triggerFull;
        this.trigger = null;
    }

    /**
     * Parses the string into milliseconds with TimeUtils and stores both values; a null string
     * sets both to null.
     */
    public void setTs(@Nullable String ts) {
        this.tsInMillis = ts != null ? TimeUtils.parseToMillis(ts) : null;
        this.ts = ts;
    }

    /**
     * Reverse of setTs: formats the milliseconds into the string ts. Since ts is not a Room
     * column, this setter is how a session loaded from the database regains its string timestamp.
     */
    public void setTsInMillis(@Nullable Long tsInMillis) {
        this.tsInMillis = tsInMillis;
        this.ts = tsInMillis != null ? TimeUtils.formatTimestamp(tsInMillis) : null;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    @NonNull
    public String toString() {
        return super.toString();
    }

    /**
     * Row key that Room generates when the value is 0; Gson may read it from JSON but never writes
     * it out.
     */
    @Expose(serialize = false)
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "session_id")
    public long dbId = 0;

    @Expose
    @SerializedName("ts")
    @Ignore
    private String ts;

    @Expose(serialize = false)
    @ColumnInfo(name = "session_ts")
    private Long tsInMillis;

    @Expose
    @SerializedName("type")
    @ColumnInfo(name = "session_type")
    private String type;

    @Expose
    @SerializedName("duration")
    @ColumnInfo(name = "session_duration")
    private Integer durationInSecond;

    @Expose
    @SerializedName("trigger")
    @Ignore
    private String trigger;

    /**
     * Marked transient, so Gson's default settings skip it despite Expose.
     */
    @Expose
    @SerializedName("triggerFull")
    @ColumnInfo(name = "session_trigger")
    private transient Trigger triggerFull;

    @Expose
    @SerializedName("application")
    @ColumnInfo(name = "session_application")
    private Application application;

    @Expose
    @SerializedName("device")
    @ColumnInfo(name = "session_device")
    private Device device;

    @Expose
    @SerializedName("network")
    @ColumnInfo(name = "session_network")
    private Network network;

    @Expose
    @SerializedName("os")
    @ColumnInfo(name = "session_os")
    private Os os;

    /**
     * Not stored by Room, so tags travel only in JSON. The stored rtTagsCount below defaults to 0
     * in both the field and its column.
     */
    @Expose
    @SerializedName("tags")
    @Ignore
    private List<Tag> tags = null;

    @Expose(serialize = false)
    @ColumnInfo(name = "session_rt_tags_count", defaultValue = "0")
    private Integer rtTagsCount = 0;

}
