/*
 * Gson model of the version reply, filled by field name. The reply's JSON keys must therefore
 * match HWType, HWVersion, SWVersion and serialNumber exactly, case included. The getters and
 * setters wrap the same public fields, and toString prints all four.
 */
package com.cyneza.danao.model;

public class MessageType_Request_HW_SW_Version_Response {

    public String HWType;//硬件类型
    public String HWVersion;//硬件版本
    public String SWVersion;//软件版本
    public String serialNumber;//序列号

    @Override public String toString() {
        return "MessageType_Request_HW_SW_Version_Response{" +
            "HWType='" + HWType + '\'' +
            ", HWVersion='" + HWVersion + '\'' +
            ", SWVersion='" + SWVersion + '\'' +
            ", serialNumber='" + serialNumber + '\'' +
            '}';
    }

    public String getHWType() {
        return HWType;
    }

    public void setHWType(String HWType) {
        this.HWType = HWType;
    }

    public String getHWVersion() {
        return HWVersion;
    }

    public void setHWVersion(String HWVersion) {
        this.HWVersion = HWVersion;
    }

    public String getSWVersion() {
        return SWVersion;
    }

    public void setSWVersion(String SWVersion) {
        this.SWVersion = SWVersion;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
