package com.dalrera.android.services.core.internal.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import app.model.Trigger;

import java.util.List;

import nc.a_2;
import nc.c;

import util.TimeUtils;

@Entity
public class Session {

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
     * Clears trigger so only the full trigger object is kept. The class has no setter for trigger,
     * so it stays null after this call.
     */
    public void setTriggerFull(Trigger triggerFull) {
        this.triggerFull = triggerFull;
        this.trigger = null;
    }

    /**
     * Keeps ts and tsInMillis in step. A null ts clears both.
     */
    public void setTs(@Nullable String ts) {
        this.tsInMillis = ts != null ? TimeUtils.parseToMillis(ts) : null;
        this.ts = ts;
    }

    /**
     * Room fills the private session_ts column through this setter, which also rebuilds ts, so a
     * loaded session gets its string ts back. A null value clears both.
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
     * Left at 0 so Room assigns the id on insert.
     */
    @a_2(serialize = false)
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "session_id")
    public long dbId = 0;

    @a_2
    @c("ts")
    @Ignore
    private String ts;

    @a_2(serialize = false)
    @ColumnInfo(name = "session_ts")
    private Long tsInMillis;

    @a_2
    @c("type")
    @ColumnInfo(name = "session_type")
    private String type;

    @a_2
    @c("duration")
    @ColumnInfo(name = "session_duration")
    private Integer durationInSecond;

    @a_2
    @c("trigger")
    @Ignore
    private String trigger;

    @a_2
    @c("triggerFull")
    @ColumnInfo(name = "session_trigger")
    private transient Trigger triggerFull;

    @a_2
    @c("application")
    @ColumnInfo(name = "session_application")
    private Application application;

    @a_2
    @c("device")
    @ColumnInfo(name = "session_device")
    private Device device;

    @a_2
    @c("network")
    @ColumnInfo(name = "session_network")
    private Network network;

    @a_2
    @c("os")
    @ColumnInfo(name = "session_os")
    private Os os;

    @a_2
    @c("tags")
    @Ignore
    private List<Tag> tags = null;

    /**
     * Defaults to 0 both in Java and in the column, so rows inserted without it read back as 0.
     */
    @a_2(serialize = false)
    @ColumnInfo(name = "session_rt_tags_count", defaultValue = "0")
    private Integer rtTagsCount = 0;

}
