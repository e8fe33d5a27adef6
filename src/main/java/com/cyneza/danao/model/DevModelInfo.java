/*
 * Parcelable entry with an id, a device string and a DevicePort list of DevPortInfo. DevBrandInfo
 * nests these entries in its Series list.
 */
package com.cyneza.danao.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DevModelInfo implements Parcelable {


    public int id;
    public String device;
    public ArrayList<DevPortInfo> DevicePort;

    public DevModelInfo() {}

    /**
     * Mirrors writeToParcel: int, string, then list. DevicePort always ends up as the list created
     * here, filled by readList using the DevPortInfo class loader to locate that class.
     */
    protected DevModelInfo(Parcel in) {
        this.id = in.readInt();
        this.device = in.readString();
        this.DevicePort = new ArrayList<>();
        in.readList(DevicePort, DevPortInfo.class.getClassLoader());
    }

    public static final Creator<DevModelInfo> CREATOR = new Creator<DevModelInfo>() {
        @Override public DevModelInfo createFromParcel(Parcel in) {
            return new DevModelInfo(in);
        }

        @Override public DevModelInfo[] newArray(int size) {
            return new DevModelInfo[size];
        }
    };

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.device);
        dest.writeList(this.DevicePort);
    }

    @Override public String toString() {
        return "SeriesInfo{" +
            "id=" + id +
            ", device='" + device + '\'' +
            ", DevicePort=" + DevicePort +
            '}';
    }
}
