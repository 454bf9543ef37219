/*
 * Room entity for a setting value. The composite key of name and key allows one row per pair, and
 * the value may be null.
 */
package app.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

@Entity(primaryKeys = {"name", "key"})
public class SettingEntry2 {
    @ColumnInfo(name = "name")
    @NonNull
    public final String name;
    @ColumnInfo(name = "key")
    @NonNull
    public final String key;
    @ColumnInfo(name = "value")
    @Nullable
    public final String value;

    // The name and key are non-null because they form the primary key, while the value may be
    // null.
    public SettingEntry2(String name, String key, String value) {
        this.name = name;
        this.key = key;
        this.value = value;
    }

    @Override
    @NonNull
    public String toString() {
        return "";
    }
}
