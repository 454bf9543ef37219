/*
 * Describes the device network for Gson and for Android Parcel transfer: SIM code, carrier IP
 * address, bearer, SSID, operator name and a nested Ags value. JSON keys match the field names,
 * except that operatorName maps to the operator key. Parcelling goes through writeToParcel and the
 * protected Parcel constructor, which CREATOR calls. Those two must handle the same fields in the
 * same order.
 */
package com.dalrera.android.services.core.internal.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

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

    /**
     * Android uses this to rebuild instances from a parcel; newArray returns a typed array of
     * nulls of the requested size.
     */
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

    @Expose
    @SerializedName("simCode")
    private String simCode;

    @Expose
    @SerializedName("carrierIPAddress")
    private String carrierIPAddress;

    @Expose
    @SerializedName("bearer")
    private String bearer;

    @Expose
    @SerializedName("ssid")
    private String ssid;

    @Expose
    @SerializedName("operator")
    private String operatorName;

    @Expose
    @SerializedName("ags")
    private Ags ags;

    /**
     * Writes the five strings in a fixed order that the Parcel constructor reads back. Ags is not
     * written, so a Network rebuilt from a parcel has a null ags.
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
     * Reads in exactly the write order. Swapping two reads would put, for example, the bearer
     * value into carrierIPAddress.
     */
    protected Network(Parcel in) {
        simCode = in.readString();
        carrierIPAddress = in.readString();
        bearer = in.readString();
        ssid = in.readString();
        operatorName = in.readString();
    }
}
