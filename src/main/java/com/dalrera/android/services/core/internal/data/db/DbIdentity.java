/*
 * Makes an Identity storable by Room in the identity table. The composite key means two identities
 * that differ only in their network flag or their profile share one key.
 */
package com.dalrera.android.services.core.internal.data.db;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.Entity;
import androidx.room.Ignore;

import com.dalrera.android.services.common.api.data.Identity;
import com.dalrera.android.services.common.api.data.UserProfile;

/**
 * An {@link Identity} as stored in the identity table, keyed by category, type and user id.
 */
@Entity(tableName = "identity", primaryKeys = {"category", "type", "userId"})
public class DbIdentity extends Identity {

    public DbIdentity(int category, int type, @NonNull String userId, boolean isNetworkAuthenticated,
            @Nullable UserProfile userProfile) {
        super(category, type, userId, isNetworkAuthenticated, userProfile);
    }

    // Room must read rows through the five-argument constructor, so this copying constructor is
    // marked ignored. It passes each field of the given Identity on unchanged.
    @Ignore
    public DbIdentity(@NonNull Identity identity) {
        this(identity.category, identity.type, identity.userId, identity.isNetworkAuthenticated,
                identity.userProfile);
    }
}
