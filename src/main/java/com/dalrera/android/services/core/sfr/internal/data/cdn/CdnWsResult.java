package com.dalrera.android.services.core.sfr.internal.data.cdn;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The last result of one CDN web service (see the 4 to 5 and 5 to 6 migrations).
 */
@Entity(tableName = "dalrera_core_sfr_cdn_ws_result")
public class CdnWsResult {

    @NonNull
    @PrimaryKey
    @ColumnInfo(name = "service")
    public String service = "";

    @ColumnInfo(name = "success")
    public boolean success;

    @ColumnInfo(name = "local_ts")
    public long localTs;

    @ColumnInfo(name = "version")
    public int version;

    @NonNull
    @ColumnInfo(name = "error_type")
    public String errorType = "";
}
