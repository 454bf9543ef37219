/*
 * Holds one account line: a login, an optional line type, optional string attributes and an
 * optional integer limit. It also carries them across Android Parcels. Nullable strings are
 * written directly, because Parcel string writes can carry null. The nullable type and the
 * nullable Int each get a 0/1 presence flag before their value. createFromParcel reads fields
 * positionally, so its order must match writeToParcel exactly. That order puts msisdn after
 * loginRadius, as in the constructor. Equality and hashing cover all twelve fields, private ones
 * included.
 */
package com.dalrera.android.tv.authent.model

import android.os.Parcel
import android.os.Parcelable
import app.account3.AccountLineType

/**
 * Account line
 *
 * @property login Login
 * @property type Type
 * @property status Status
 * @property msisdn Msisdn
 * @property operator Operator
 * @property infrastructure Infrastructure
 * @property offerType Offer type
 * @property loginRadius Login radius
 * @property ottId OTT id
 * @property omtId OMT id
 * @property nexttvId NextTV id
 * @property maxAllowedTvApps Max allowed tv apps
 */
class AccountLine(
    private val login: String,
    val type: AccountLineType?,
    val status: String?,
    val operator: String?,
    val infrastructure: String?,
    val offerType: String?,
    val loginRadius: String?,
    val msisdn: String?,
    private val ottId: String?,
    private val omtId: String?,
    private val nexttvId: String?,
    private val maxAllowedTvApps: Int?
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<AccountLine> {

        override fun createFromParcel(source: Parcel): AccountLine {
            return with(source) {
                // Arguments are read in write order: login, type flag and name, status, operator,
                // infrastructure, offerType, loginRadius, msisdn, ottId, omtId, nexttvId, then the
                // Int flag and value. A flag of 0 yields null without reading further. For
                // example, maxAllowedTvApps = 3 is written as 1 then 3, so this read sees 1 and
                // then reads 3.
                AccountLine(
                    readString()!!,
                    if (readInt() == 0) null else AccountLineType.valueOf(readString()!!),
                    readString(),
                    readString(),
                    readString(),
                    readString(),
                    readString(),
                    readString(),
                    readString(),
                    readString(),
                    readString(),
                    if (readInt() == 0) null else readInt()
                )
            }
        }

        override fun newArray(size: Int): Array<AccountLine?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Every constructor field is compared, matching the fields folded into hashCode. Two lines
     * that differ only in a private id are therefore not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AccountLine) return false

        if (login != other.login) return false
        if (type != other.type) return false
        if (status != other.status) return false
        if (operator != other.operator) return false
        if (infrastructure != other.infrastructure) return false
        if (offerType != other.offerType) return false
        if (loginRadius != other.loginRadius) return false
        if (msisdn != other.msisdn) return false
        if (ottId != other.ottId) return false
        if (omtId != other.omtId) return false
        if (nexttvId != other.nexttvId) return false
        if (maxAllowedTvApps != other.maxAllowedTvApps) return false

        return true
    }

    /**
     * Null fields contribute 0. Multiplying by 31 at each step makes the position of a value
     * matter, not just the set of values.
     */
    override fun hashCode(): Int {
        var result = login.hashCode()
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (status?.hashCode() ?: 0)
        result = 31 * result + (operator?.hashCode() ?: 0)
        result = 31 * result + (infrastructure?.hashCode() ?: 0)
        result = 31 * result + (offerType?.hashCode() ?: 0)
        result = 31 * result + (loginRadius?.hashCode() ?: 0)
        result = 31 * result + (msisdn?.hashCode() ?: 0)
        result = 31 * result + (ottId?.hashCode() ?: 0)
        result = 31 * result + (omtId?.hashCode() ?: 0)
        result = 31 * result + (nexttvId?.hashCode() ?: 0)
        result = 31 * result + (maxAllowedTvApps?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AccountLine(login=$login, type=$type, status=$status, operator=$operator, infrastructure=$infrastructure, offerType=$offerType, loginRadius=$loginRadius, msisdn=$msisdn, ottId=$ottId, omtId=$omtId, nexttvId=$nexttvId, maxAllowedTvApps=$maxAllowedTvApps)"
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(login)
        // The flag lets the reader skip valueOf entirely when type is null. Without it, valueOf
        // would be handed a null name.
        if (type == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeString(type.name)
        }
        out.writeString(status)
        out.writeString(operator)
        out.writeString(infrastructure)
        out.writeString(offerType)
        out.writeString(loginRadius)
        out.writeString(msisdn)
        out.writeString(ottId)
        out.writeString(omtId)
        out.writeString(nexttvId)
        // writeInt has no null form, so the flag separates a null limit from a real value such as
        // 0.
        if (maxAllowedTvApps == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(maxAllowedTvApps)
        }
    }
}
