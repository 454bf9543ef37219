package com.dalrera.android.services.core.internal.data.db;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

/**
 * One custom value added to every reported event: a key and its value, stored as text, with the
 * type the value is read back as.
 */
@Entity(tableName = "CustomData", primaryKeys = {"type", "key"})
public class CustomDataEntity {

    @NonNull
    @ColumnInfo(name = "type")
    private final CustomDataType type;

    @NonNull
    @ColumnInfo(name = "key")
    private final String key;

    @NonNull
    @ColumnInfo(name = "value")
    private final String value;

    public CustomDataEntity(@NonNull CustomDataType type, @NonNull String key, @NonNull String value) {
        this.type = type;
        this.key = key;
        this.value = value;
    }

    @NonNull
    public CustomDataType getType() {
        return type;
    }

    @NonNull
    public String getKey() {
        return key;
    }

    @NonNull
    public String getValue() {
        return value;
    }
}
