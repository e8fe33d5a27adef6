/*
 * Serializable record of an id, a name and a deviceType string plus a Brand list of DevBrandInfo.
 * toString prints the nested brand, series and port lists in turn.
 */
package com.cyneza.danao.model;

import java.io.Serializable;
import java.util.ArrayList;

public class DeviceInfo implements Serializable {

    public int id;
    public String name;
    public String deviceType;
    public ArrayList<DevBrandInfo> Brand;
    @Override public String toString() {
        return "DeviceInfo{" +
            "id=" + id +
            ", name='" + name + '\'' +
            ", deviceType='" + deviceType + '\'' +
            ", Brand=" + Brand +
            '}';
    }
}
