/*
 * Leaf Parcelable of the nested device lists, holding an id, a portName and a fileName.
 * DevModelInfo writes a list of these.
 */
package com.cyneza.danao.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DevPortInfo implements Parcelable {
    public int id;
    public String portName;
    public String fileName;

    public DevPortInfo() {}

    /**
     * Reads int, string, string in the order writeToParcel writes them. A new field must go at the
     * same position in both methods, or later values land in the wrong fields.
     */
    protected DevPortInfo(Parcel in) {
        this.id = in.readInt();
        this.portName = in.readString();
        this.fileName = in.readString();
    }

    public static final Creator<DevPortInfo> CREATOR = new Creator<DevPortInfo>() {
        @Override public DevPortInfo createFromParcel(Parcel in) {
            return new DevPortInfo(in);
        }

        @Override public DevPortInfo[] newArray(int size) {
            return new DevPortInfo[size];
        }
    };

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.portName);
        dest.writeString(this.fileName);
    }

    @Override public String toString() {
        return "DevicePortInfo{" +
            "id=" + id +
            ", portName='" + portName + '\'' +
            ", fileName='" + fileName + '\'' +
            '}';
    }
}
