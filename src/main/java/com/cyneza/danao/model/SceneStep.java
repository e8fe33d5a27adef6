/*
 * Carries one scene step (device type and id, cmd, cmdcnlable, step id and delayS) and lets it
 * travel inside an Android Parcel. Instances are filled through the setters or through
 * SceneStepBuilder, whose build copies each collected value through those same setters. The Parcel
 * constructor and writeToParcel must handle the six fields in the same order, and CREATOR is what
 * Android calls to rebuild instances from a Parcel.
 */
package com.cyneza.danao.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SceneStep implements Parcelable {

    private String deviceType;
    private int deviceId;
    private String cmd;
    private String cmdcnlable;
    private int id;
    private int delayS;

    @Override
    public String toString() {
        // The label printed for deviceType is "deviceName", so logged output uses a different name
        // than the field and its getter.
        return "SceneStep{" +
                "deviceName='" + deviceType + '\'' +
                ", deviceId=" + deviceId +
                ", cmd='" + cmd + '\'' +
                ", cmdcnlable='" + cmdcnlable + '\'' +
                ", id=" + id +
                ", delayS=" + delayS +
                '}';
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getCmdcnlable() {
        return cmdcnlable;
    }

    public void setCmdcnlable(String cmdcnlable) {
        this.cmdcnlable = cmdcnlable;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDelayS() {
        return delayS;
    }

    public void setDelayS(int delayS) {
        this.delayS = delayS;
    }

    public SceneStep() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them (String, int, String,
     * String, int, int); any mismatch shifts every later value. A String written as null is read
     * back as null.
     */
    protected SceneStep(Parcel in) {
        deviceType = in.readString();
        deviceId = in.readInt();
        cmd = in.readString();
        cmdcnlable = in.readString();
        id = in.readInt();
        delayS = in.readInt();
    }

    @Override
    public int describeContents() {
        // Zero means the flattened content holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this order or field set must be made in the Parcel constructor as well.
        dest.writeString(deviceType);
        dest.writeInt(deviceId);
        dest.writeString(cmd);
        dest.writeString(cmdcnlable);
        dest.writeInt(id);
        dest.writeInt(delayS);
    }

    /**
     * Android finds this static field by name to unflatten instances; createFromParcel delegates
     * to the protected constructor, and newArray supplies typed arrays.
     */
    public static final Creator<SceneStep> CREATOR = new Creator<SceneStep>() {
        @Override
        public SceneStep createFromParcel(Parcel in) {
            return new SceneStep(in);
        }

        @Override
        public SceneStep[] newArray(int size) {
            return new SceneStep[size];
        }
    };

    /**
     * Collects values before creating a SceneStep. The withDeviceName value ends up in deviceType,
     * and anything never set stays null for Strings or 0 for ints.
     */
    public static final class SceneStepBuilder {
        private String deviceName;
        private int deviceId;
        private String cmd;
        private String cmdcnlable;
        private int id;
        private int delayS;

        /**
         * Private, so aSceneStep is the only way to get a builder.
         */
        private SceneStepBuilder() {
        }

        public static SceneStepBuilder aSceneStep() {
            return new SceneStepBuilder();
        }

        public SceneStepBuilder withDeviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        public SceneStepBuilder withDeviceId(int deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public SceneStepBuilder withCmd(String cmd) {
            this.cmd = cmd;
            return this;
        }

        public SceneStepBuilder withCmdcnlable(String cmdcnlable) {
            this.cmdcnlable = cmdcnlable;
            return this;
        }

        public SceneStepBuilder withId(int id) {
            this.id = id;
            return this;
        }

        public SceneStepBuilder withDelayS(int delayS) {
            this.delayS = delayS;
            return this;
        }

        /**
         * Each call creates a fresh SceneStep, so one builder can produce several steps that share
         * the values set so far.
         */
        public SceneStep build() {
            SceneStep sceneStep = new SceneStep();
            sceneStep.setDeviceType(deviceName);
            sceneStep.setDeviceId(deviceId);
            sceneStep.setCmd(cmd);
            sceneStep.setCmdcnlable(cmdcnlable);
            sceneStep.setId(id);
            sceneStep.setDelayS(delayS);
            return sceneStep;
        }
    }
}
