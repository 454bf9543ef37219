package com.dalrera.android.services.common.api.data

import android.os.Parcel
import android.os.Parcelable
import com.dalrera.android.services.account.api.data.BaseUserProfile

/**
 * The profile of the user an [Identity] names: the account SDK's user profile, carried in a
 * parcel with the identity.
 */
open class UserProfile : BaseUserProfile {

    constructor() : super()

    protected constructor(parcel: Parcel) : super(parcel)

    companion object CREATOR : Parcelable.Creator<UserProfile> {
        override fun createFromParcel(source: Parcel): UserProfile = UserProfile(source)

        override fun newArray(size: Int): Array<UserProfile?> = arrayOfNulls(size)
    }
}
