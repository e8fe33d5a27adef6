package com.cyneza.danao.model;

import java.util.List;

/**
 * Configuration table sent to the host with message 11; Gson writes it as {"configTable":[...]}.
 */
public class ConfigTable {

    public List<ConfigTableBean> configTable;

    /**
     * One configured device: port, brand, model (device), device type id and driver file name.
     */
    public static class ConfigTableBean {
        public String portName;//端口描述
        public String brand;//品牌名称
        public String device;//型号名称
        public String deviceType;//设备类型编号
        public String fileName;//驱动文件名称

        @Override public String toString() {
            return "ConfigTableBean{" +
                "portName='" + portName + '\'' +
                ", brand='" + brand + '\'' +
                ", device='" + device + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", fileName='" + fileName + '\'' +
                '}';
        }
    }

    @Override public String toString() {
        return "ConfigTable{" + "configTable=" + configTable + '}';
    }
}
