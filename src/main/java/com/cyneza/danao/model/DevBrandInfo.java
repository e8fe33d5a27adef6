/*
 * Parcelable holder of id, deviceType, brand and area_id plus a Series list of DevModelInfo. Each
 * DevModelInfo in turn carries DevPortInfo entries, so the whole tree travels through one Parcel.
 */
package com.cyneza.danao.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DevBrandInfo implements Parcelable {

    public int id;
    public int deviceType;//公司编号
    public String brand;//设备名称
    public int area_id;//地区编号

    public ArrayList<DevModelInfo> Series;

    public DevBrandInfo() {}

    /**
     * Reads in exactly the writeToParcel order (int, int, string, int, list); reordering either
     * side shifts every later field. Series is always the fresh list created here, and the
     * DevModelInfo class loader lets readList rebuild its elements.
     */
    protected DevBrandInfo(Parcel in) {
        this.id = in.readInt();
        this.deviceType = in.readInt();
        this.brand = in.readString();
        this.area_id = in.readInt();
        this.Series = new ArrayList<>();
        in.readList(Series, DevModelInfo.class.getClassLoader());
    }

    public static final Creator<DevBrandInfo> CREATOR = new Creator<DevBrandInfo>() {
        @Override public DevBrandInfo createFromParcel(Parcel in) {
            return new DevBrandInfo(in);
        }

        @Override public DevBrandInfo[] newArray(int size) {
            return new DevBrandInfo[size];
        }
    };

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.deviceType);
        dest.writeString(this.brand);
        dest.writeInt(this.area_id);
        dest.writeList(this.Series);
    }

    @Override public String toString() {
        return "BrandInfo{" +
            "id=" + id +
            ", deviceType=" + deviceType +
            ", brand='" + brand + '\'' +
            ", area_id=" + area_id +
            ", Series=" + Series +
            '}';
    }
}
