/*
 * Carries one user identity for Gson as a type string, a value, a network-authenticated flag and a
 * user profile. The library constructor builds it from an Identity by mapping the integer type to
 * one of the string constants, and getIdentityType maps the string back to an integer. The profile
 * is held as a WsUserProfile built from the Identity's profile, and getUserProfile unwraps it
 * again.
 */
package com.dalrera.android.services.core.internal.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.dalrera.android.services.common.api.data.Identity;
import com.dalrera.android.services.common.api.data.UserProfile;

import com.google.gson.annotations.SerializedName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WsIdentity {

    /**
     * The eleven type strings. The integer each one matches is set by the two switches below, not
     * by the order of declaration here.
     */
    public static final String TYPE_NETWORK_MSISDN_VALUE = "MSISDN";

    public static final String TYPE_NETWORK_NDI_VALUE = "NDI";

    public static final String TYPE_APP_SFR_VALUE = "LOGIN_SFR";

    public static final String TYPE_APP_NC_VALUE = "LOGIN_NC";

    public static final String TYPE_APP_PT_VALUE = "LOGIN_PT";

    public static final String TYPE_APP_OMT_VALUE = "LOGIN_OMT";

    public static final String TYPE_APP_NEXT_VALUE = "LOGIN_NEXT";

    public static final String TYPE_APP_LOGIN_VALUE = "LOGIN";

    public static final String TYPE_APP_MAILBOX_SFR_VALUE = "MAILBOX_SFR";

    public static final String TYPE_APP_CRM_ID_VALUE = "CRM_ID";

    public static final String TYPE_APP_IDUR_VALUE = "IDUR";

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public WsIdentity(){

    }

    /**
     * Maps identity.type 0 to 10 onto a string, for example 4 to LOGIN_OMT and 5 to LOGIN_PT; any
     * other integer leaves type null. The user id becomes value, and a null profile stays null
     * instead of being wrapped.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public WsIdentity(@NonNull Identity identity){
        switch (identity.type){
            case 0:
                type = TYPE_NETWORK_MSISDN_VALUE;
                break;
            case 1:
                type = TYPE_NETWORK_NDI_VALUE;
                break;
            case 2:
                type = TYPE_APP_SFR_VALUE;
                break;
            case 3:
                type = TYPE_APP_NC_VALUE;
                break;
            case 4:
                type = TYPE_APP_OMT_VALUE;
                break;
            case 5:
                type = TYPE_APP_PT_VALUE;
                break;
            case 6:
                type = TYPE_APP_LOGIN_VALUE;
                break;
            case 7:
                type = TYPE_APP_MAILBOX_SFR_VALUE;
                break;
            case 8:
                type = TYPE_APP_NEXT_VALUE;
                break;
            case 9:
                type = TYPE_APP_CRM_ID_VALUE;
                break;
            case 10:
                type = TYPE_APP_IDUR_VALUE;
            default:
                break;
        }

        value = identity.userId;
        isNetworkAuthenticated = identity.isNetworkAuthenticated;
        userProfile = identity.userProfile != null ? new WsUserProfile(identity.userProfile) : null;
    }

    /**
     * Inverse of the constructor's mapping, so LOGIN_OMT gives 4 back. LOGIN has no case and falls
     * to the final return of 6. The same 6 is returned for a null type or any unlisted string, for
     * example for an identity built from type 11.
     */
    public int getIdentityType() {
        if (type != null) {
            switch (type) {
                case TYPE_NETWORK_MSISDN_VALUE:
                    return 0;
                case TYPE_NETWORK_NDI_VALUE:
                    return 1;
                case TYPE_APP_SFR_VALUE:
                    return 2;
                case TYPE_APP_NC_VALUE:
                    return 3;
                case TYPE_APP_OMT_VALUE:
                    return 4;
                case TYPE_APP_PT_VALUE:
                    return 5;
                case TYPE_APP_MAILBOX_SFR_VALUE:
                    return 7;
                case TYPE_APP_NEXT_VALUE:
                    return 8;
                case TYPE_APP_CRM_ID_VALUE:
                    return 9;
                case TYPE_APP_IDUR_VALUE:
                    return 10;
            }
        }

        return 6;
    }

    @Nullable
    public Boolean getIsNetworkAuthenticated() {
        return isNetworkAuthenticated;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the profile unwrapped from its WsUserProfile, or null when none is set.
     */
    @Nullable
    public UserProfile getUserProfile() {
        return userProfile != null ? userProfile.getUserProfile() : null;
    }

    @Nullable
    public String getValue() {
        return value;
    }

    public void setIsNetworkAuthenticated(Boolean isNetworkAuthenticated) {
        this.isNetworkAuthenticated = isNetworkAuthenticated;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    @NonNull
    public String toString() {
        return "";
    }

    @com.google.gson.annotations.Expose
    @SerializedName("type")
    private String type;

    @com.google.gson.annotations.Expose
    @SerializedName("value")
    private String value;

    @com.google.gson.annotations.Expose
    @SerializedName("isNetworkAuthenticated")
    private Boolean isNetworkAuthenticated;

    /**
     * Set only by the library constructor, since there is no setter; otherwise only Gson fills it,
     * from the userProfile key.
     */
    @com.google.gson.annotations.Expose
    @SerializedName("userProfile")
    private WsUserProfile userProfile;

    private static final Logger LOGGER = LoggerFactory.getLogger(WsIdentity.class);
}
