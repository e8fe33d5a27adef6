/*
 * Bean pairing a deviceType string with an inst list of CmdKey entries. Both start null, and
 * toString prints the list through the toString of each CmdKey.
 */
package com.cyneza.danao.model;

import java.util.List;

public class CmdInfo {

        private String deviceType;
        private List<CmdKey> inst;

        public String getDeviceType() { return deviceType; }

        public void setDeviceType(String deviceType) { this.deviceType = deviceType; }

        public List<CmdKey> getInst() { return inst; }

        public void setInst(List<CmdKey> inst) { this.inst = inst; }

        @Override public String toString() {
            return "CmdInfo{" + "deviceType='" + deviceType + '\'' + ", inst=" + inst + '}';
        }
    }
