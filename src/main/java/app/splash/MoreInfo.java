package app.splash;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

import java.util.List;

/**
 * One more-info file as stored in the CDN database: for a device ("tv" or "mobile"), a page type
 * and an application version, the languages it exists in and its file name.
 */
@Entity(tableName = "dalrera_core_sfr_more_info", primaryKeys = {"device", "type", "version"})
public class MoreInfo {

    @NonNull
    @ColumnInfo(name = "device")
    public String device;

    @NonNull
    @ColumnInfo(name = "type")
    public String type;

    @NonNull
    @ColumnInfo(name = "version")
    public String version;

    @Nullable
    @ColumnInfo(name = "language")
    public List<String> language;

    @Nullable
    @ColumnInfo(name = "language_default")
    public String languageDefault;

    @Nullable
    @ColumnInfo(name = "file")
    public String file;

    public MoreInfo(@NonNull String device, @NonNull String type, @NonNull String version) {
        this.device = device;
        this.type = type;
        this.version = version;
    }
}
