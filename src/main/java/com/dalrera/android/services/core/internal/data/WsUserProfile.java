/*
 * Wraps an optional UserProfile so Gson writes it under the key "profile". The field is final and
 * set only by the constructor, and toString returns an empty string.
 */
package com.dalrera.android.services.core.internal.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrera.android.services.common.api.data.UserProfile;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The user profile of a {@link WsIdentity} as the usage service exchanges it.
 */
public class WsUserProfile {

    @Expose
    @SerializedName("profile")
    @Nullable
    private final UserProfile userProfile;

    public WsUserProfile(@Nullable UserProfile userProfile) {
        this.userProfile = userProfile;
    }

    @Nullable
    public UserProfile getUserProfile() {
        return userProfile;
    }

    @Override
    @NonNull
    public String toString() {
        return "";
    }
}
