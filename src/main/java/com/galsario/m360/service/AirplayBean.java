package com.galsario.m360.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A receiver as the engine knows it: what discovery resolved (_airplay._tcp / _raop._tcp),
 * what a probe returned, handed to the clients of {@link IM360Service}.
 */
public final class AirplayBean implements Parcelable {
    private String name;
    private String address;
    private String deviceId;
    private String version;
    private int productId;
    private String productName;
    private int airplayPort;
    private int raopPort;
    private int messagePort;
    private int secureMessagePort;
    private boolean auth;

    public AirplayBean() {
    }

    public AirplayBean(Parcel in) {
        this.name = in.readString();
        this.address = in.readString();
        this.deviceId = in.readString();
        this.version = in.readString();
        this.productId = in.readInt();
        this.productName = in.readString();
        this.airplayPort = in.readInt();
        this.raopPort = in.readInt();
        this.messagePort = in.readInt();
        this.secureMessagePort = in.readInt();
        this.auth = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getAirplayPort() {
        return airplayPort;
    }

    public void setAirplayPort(int airplayPort) {
        this.airplayPort = airplayPort;
    }

    public int getRaopPort() {
        return raopPort;
    }

    public void setRaopPort(int raopPort) {
        this.raopPort = raopPort;
    }

    public int getMessagePort() {
        return messagePort;
    }

    public void setMessagePort(int messagePort) {
        this.messagePort = messagePort;
    }

    public int getSecureMessagePort() {
        return secureMessagePort;
    }

    public void setSecureMessagePort(int secureMessagePort) {
        this.secureMessagePort = secureMessagePort;
    }

    public boolean isAuth() {
        return auth;
    }

    public void setAuth(boolean auth) {
        this.auth = auth;
    }

    @Override
    public String toString() {
        return "AirplayBean { name=" + name + " address=" + address + " deviceId=" + deviceId
                + " version=" + version + " productId=" + productId + " productName=" + productName
                + " airplayPort=" + airplayPort + " raopPort=" + raopPort + " messagePort=" + messagePort
                + " secureMessagePort=" + secureMessagePort + " auth=" + auth + " }";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.address);
        dest.writeString(this.deviceId);
        dest.writeString(this.version);
        dest.writeInt(this.productId);
        dest.writeString(this.productName);
        dest.writeInt(this.airplayPort);
        dest.writeInt(this.raopPort);
        dest.writeInt(this.messagePort);
        dest.writeInt(this.secureMessagePort);
        dest.writeInt(this.auth ? 1 : 0);
    }

    public static final Creator<AirplayBean> CREATOR = new Creator<AirplayBean>() {
        @Override
        public AirplayBean createFromParcel(Parcel source) {
            return new AirplayBean(source);
        }

        @Override
        public AirplayBean[] newArray(int size) {
            return new AirplayBean[size];
        }
    };
}
