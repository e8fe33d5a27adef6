/*
 * Mutable record of one device's strings and numbers: host and port, file address and name,
 * protocol version, mode, HWversion, SWversion, serialnumber, type fields and six light strings.
 * Every field is public. Some fields also have getters and setters that read and write the same
 * field, so both routes see one state, while the rest are reached only directly. toString lists
 * all twenty fields under the label "DeviceInfomation".
 */
package com.cyneza.danao.model;

public class DeviceInformation {
    public String fileaddress;

    public String fileName;

    public String getFileaddress() {
        return fileaddress;
    }

    public void setFileaddress(String fileaddress) {
        this.fileaddress = fileaddress;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public String protocolVersion;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * mode and port are ints, so they read as 0 until set, while every String field starts null.
     */
    public int mode;

    public String host;

    public int port;


    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * These accessors use the spellings HWversion, SWversion and serialnumber, unlike HWVersion,
     * SWVersion and serialNumber in MessageType_Request_HW_SW_Version_Response, so the two
     * classes' names do not line up for name-based mapping.
     */
    public String getHWversion() {
        return HWversion;
    }

    public void setHWversion(String HWversion) {
        this.HWversion = HWversion;
    }

    public String getSWversion() {
        return SWversion;
    }

    public void setSWversion(String SWversion) {
        this.SWversion = SWversion;
    }

    public String getSerialnumber() {
        return serialnumber;
    }

    public void setSerialnumber(String serialnumber) {
        this.serialnumber = serialnumber;
    }

    public String bg_path;

    public String company;

    public String HWversion;

    public String SWversion;

    public String serialnumber;

    /**
     * HWType, serverHWType and the fields after it have no accessors and are set directly.
     */
    public String HWType;//硬件类型

    public String serverHWType;//server硬件类型

    public String serverVersionNo;

    public String light_one;
    public String light_two;

    public String light_three;

    public String light_four;

    public String light_five;

    public String light_six;

    @Override public String toString() {
        return "DeviceInfomation{" +
            "fileaddress='" + fileaddress + '\'' +
            ", fileName='" + fileName + '\'' +
            ", protocolVersion='" + protocolVersion + '\'' +
            ", mode=" + mode +
            ", host='" + host + '\'' +
            ", port=" + port +
            ", bg_path='" + bg_path + '\'' +
            ", company='" + company + '\'' +
            ", HWversion='" + HWversion + '\'' +
            ", SWversion='" + SWversion + '\'' +
            ", serialnumber='" + serialnumber + '\'' +
            ", HWType='" + HWType + '\'' +
            ", serverHWType='" + serverHWType + '\'' +
            ", serverVersionNo='" + serverVersionNo + '\'' +
            ", light_one='" + light_one + '\'' +
            ", light_two='" + light_two + '\'' +
            ", light_three='" + light_three + '\'' +
            ", light_four='" + light_four + '\'' +
            ", light_five='" + light_five + '\'' +
            ", light_six='" + light_six + '\'' +
            '}';
    }
}
