package com.dalrera.android.services.common.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/**
 * Parcelable user identity. equals and hashCode use category, type, userId and
 * isNetworkAuthenticated; userProfile is ignored by both.
 */
public class Identity implements Parcelable {

    /**
     * This constant defines that the user id belong to the network category.
     */
    public final static int CATEGORY_NETWORK = 0;

    /**
     * This constant defines that the user id belong to the application category.
     */
    public final static int CATEGORY_APPLICATION = 1;

    /**
     * This constant defines that the user Id is the MSISDN.
     */
    public final static int TYPE_NETWORK_MSISDN = 0;

    /**
     * This constant defines that the user Id is the NDI.
     */
    public final static int TYPE_NETWORK_NDI = 1;

    /**
     * This constant defines that the user Id is the SFR application.
     */
    public final static int TYPE_APP_SFR = 2;

    /**
     * This constant defines that the user Id is the NC application.
     */
    public final static int TYPE_APP_NC = 3;

    /**
     * This constant defines that the user Id is the OMT application.
     */
    public final static int TYPE_APP_OMT = 4;

    /**
     * This constant defines that the user Id is the PT application.
     */
    public final static int TYPE_APP_PT = 5;

    /**
     * This constant defines that the user Id is the generic LOGIN application.
     */
    public final static int TYPE_APP_LOGIN = 6;

    /**
     * This constant defines that the user Id is the MAILBOX SFR application.
     */
    public final static int TYPE_APP_MAILBOX_SFR = 7;

    /**
     * This constant defines that the user Id is the NEXT application.
     */
    public final static int TYPE_APP_NEXT = 8;

    /**
     * This constant defines that the user Id is the CRM application.
     */
    public final static int TYPE_APP_CRM_ID = 9;

    /**
     * This constant defines that the user Id is the IDUR.
     */
    public final static int TYPE_APP_IDUR = 10;

    /**
     * This field defines the category of the current user identity. You should only use constant of this class to affect this value.
     */
    public final int category;

    /**
     * This field defines the type of the current user identity. You should only use constant of this class to affect this value.
     */
    public final int type;


    public static Builder builder() {
        return new Identity.Builder();
    }

    public static class Builder {

        private int type;
        private String userId;
        private boolean networkAuthenticated = false;

        private Builder() {
        }

        @NonNull
        public Identity build() {
            // Builder output is always CATEGORY_APPLICATION with no profile. networkAuthenticated
            // has no setter, so it stays false. An unset type is 0, the same value as
            // TYPE_NETWORK_MSISDN, and an unset userId becomes "".
            return new Identity(CATEGORY_APPLICATION, type, userId, networkAuthenticated, null);
        }

        @NonNull
        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        @NonNull
        public Builder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public Identity(int category, int type, String userName, boolean isNetworkAuthenticated, UserProfile userProfile) {
        // A null name is stored as "", so userId is never null and equals and hashCode can use it
        // without a check.
        this.userId = userName == null ? "" : userName;
        this.category = category;
        this.type = type;
        this.isNetworkAuthenticated = isNetworkAuthenticated;
        this.userProfile = userProfile;
    }

    /**
     * This field defined a unique identity of the user for the given category and type.
     */
    @NonNull
    public final String userId;

    /**
     * This field defines whether the user has been authenticated via a network protocol.
     */
    public final boolean isNetworkAuthenticated;

    public final UserProfile userProfile;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Identity identity = (Identity) o;
        return category == identity.category &&
                type == identity.type &&
                isNetworkAuthenticated == identity.isNetworkAuthenticated &&
                userId.equals(identity.userId);
    }

    @Override
    public int hashCode() {
        // Must cover the same fields as equals. Adding userProfile to only one of them would break
        // hash-based collections.
        int result = category;
        result = 31 * result + type;
        result = 31 * result + userId.hashCode();
        result = 31 * result + (isNetworkAuthenticated ? 1 : 0);
        return result;
    }

    @Override
    @NonNull
    public String toString() {
        return "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in Identity(Parcel); change both together.
        dest.writeInt(this.category);
        dest.writeInt(this.type);
        dest.writeString(this.userId);
        dest.writeByte(this.isNetworkAuthenticated ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.userProfile, flags);
    }

    protected Identity(Parcel in) {
        this.category = in.readInt();
        this.type = in.readInt();
        String userName = in.readString();
        // A null string from the parcel is mapped to "" to keep userId non-null, the same rule the
        // public constructor applies.
        this.userId = userName == null ? "" : userName;
        this.isNetworkAuthenticated = in.readByte() != 0;
        this.userProfile = in.readParcelable(UserProfile.class.getClassLoader());
    }

    public static final Creator<Identity> CREATOR = new Creator<Identity>() {
        @Override
        public Identity createFromParcel(Parcel source) {
            return new Identity(source);
        }

        @Override
        public Identity[] newArray(int size) {
            return new Identity[size];
        }
    };
}
