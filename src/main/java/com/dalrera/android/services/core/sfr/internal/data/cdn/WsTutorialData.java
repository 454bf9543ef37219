package com.dalrera.android.services.core.sfr.internal.data.cdn;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A tutorial entry of the CDN database (see {@link com.dalrera.android.services.core.sfr.api.data.Tutorial}).
 */
@Entity(tableName = "dalrera_core_sfr_tutorial")
public class WsTutorialData {

    @PrimaryKey
    @ColumnInfo(name = "tutorial_id")
    public long id;

    @ColumnInfo(name = "type")
    public int type;
}
