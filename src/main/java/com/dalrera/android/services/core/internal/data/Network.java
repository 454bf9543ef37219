package com.dalrera.android.services.core.internal.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nc.a_2;
import nc.c;

/**
 * The parcel carries only the five string fields. ags is not written, so a Network rebuilt from a
 * parcel has a null ags.
 */
public class Network implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Nullable
    public Ags getAgs() {
        return ags;
    }

    @Nullable
    public String getBearer() {
        return bearer;
    }

    @Nullable
    public String getCarrierIPAddress() {
        return carrierIPAddress;
    }

    @Nullable
    public String getOperatorName() {
        return operatorName;
    }

    @Nullable
    public String getSimCode() {
        return simCode;
    }

    @Nullable
    public String getSsid() {
        return ssid;
    }

    public void setAgs(Ags ags) {
        this.ags = ags;
    }

    public void setBearer(String bearer) {
        this.bearer = bearer;
    }

    public void setCarrierIPAddress(String carrierIPAddress) {
        this.carrierIPAddress = carrierIPAddress;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public void setSimCode(String simCode) {
        this.simCode = simCode;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    @Override
    @NonNull
    public String toString() {
        return "";
    }

    public static final Creator<Network> CREATOR = new Creator<Network>() {
        @Override
        public Network createFromParcel(Parcel in) {
            return new Network(in);
        }

        @Override
        public Network[] newArray(int size) {
            return new Network[size];
        }
    };

    @a_2
    @c("simCode")
    private String simCode;

    @a_2
    @c("carrierIPAddress")
    private String carrierIPAddress;

    @a_2
    @c("bearer")
    private String bearer;

    @a_2
    @c("ssid")
    private String ssid;

    @a_2
    @c("operator")
    private String operatorName;

    @a_2
    @c("ags")
    private Ags ags;

    /**
     * Write order is simCode, carrierIPAddress, bearer, ssid, operatorName. Network(Parcel) reads
     * in the same order, so any change must be made in both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(simCode);
        dest.writeString(carrierIPAddress);
        dest.writeString(bearer);
        dest.writeString(ssid);
        dest.writeString(operatorName);
    }

    public Network(){

    }

    /**
     * Must read exactly what writeToParcel wrote, in the same order. One field out of place shifts
     * every later field.
     */
    protected Network(Parcel in) {
        simCode = in.readString();
        carrierIPAddress = in.readString();
        bearer = in.readString();
        ssid = in.readString();
        operatorName = in.readString();
    }
}
