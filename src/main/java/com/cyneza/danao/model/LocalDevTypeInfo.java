/*
 * Flat Parcelable record of ten fields: device, brand, series and port ids together with their
 * strings and a port file name. Unlike the nested DevBrandInfo, DevModelInfo and DevPortInfo
 * lists, it holds one combination as plain ints and strings, so it parcels without any class
 * loader.
 */
package com.cyneza.danao.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @ Description: 设备类型信息
 */
public class LocalDevTypeInfo implements Parcelable {


    public int device_id;//设备id
    public String type_id;//公司编号
    public int brand_id;//品牌id
    public int series_id;//型号id
    public int port_id;//端口Id
    public String portName;//端口描述
    public String brand;//品牌名称
    public String device;//型号名称
    public String device_type; //设备类型
    public String fileName;//端口文件名称

    @Override public String toString() {
        return "DeviceTypeInfo{" +
            "device_id=" + device_id +
            ", type_id='" + type_id + '\'' +
            ", brand_id=" + brand_id +
            ", series_id=" + series_id +
            ", port_id=" + port_id +
            ", portName='" + portName + '\'' +
            ", brand='" + brand + '\'' +
            ", device='" + device + '\'' +
            ", device_type='" + device_type + '\'' +
            ", fileName='" + fileName + '\'' +
            '}';
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * Write order is fixed: device_id, type_id, brand_id, series_id and port_id as int, string,
     * int, int, int, then five strings. The Parcel constructor must read the same sequence.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.device_id);
        dest.writeString(this.type_id);
        dest.writeInt(this.brand_id);
        dest.writeInt(this.series_id);
        dest.writeInt(this.port_id);
        dest.writeString(this.portName);
        dest.writeString(this.brand);
        dest.writeString(this.device);
        dest.writeString(this.device_type);
        dest.writeString(this.fileName);
    }

    public LocalDevTypeInfo() {}

    /**
     * For example, swapping brand_id and series_id here but not in writeToParcel would silently
     * exchange the two ids, because both are ints and no error is raised.
     */
    protected LocalDevTypeInfo(Parcel in) {
        this.device_id = in.readInt();
        this.type_id = in.readString();
        this.brand_id = in.readInt();
        this.series_id = in.readInt();
        this.port_id = in.readInt();
        this.portName = in.readString();
        this.brand = in.readString();
        this.device = in.readString();
        this.device_type = in.readString();
        this.fileName = in.readString();
    }

    public static final Creator<LocalDevTypeInfo> CREATOR = new Creator<LocalDevTypeInfo>() {
        @Override public LocalDevTypeInfo createFromParcel(Parcel source) {
            return new LocalDevTypeInfo(source);
        }

        @Override public LocalDevTypeInfo[] newArray(int size) {
            return new LocalDevTypeInfo[size];
        }
    };
}
