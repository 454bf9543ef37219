/*
 * Room row with two update flags; dbId 0 lets Room generate the key on insert.
 */
package com.dalrera.android.services.core.internal.data;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class RequestConfiguration {

    @PrimaryKey(autoGenerate = true)
    public long dbId = 0;

    public boolean updateIdentities;
    public boolean updatePushConfiguration;
}
