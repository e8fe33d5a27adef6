/*
 * Parcelable scene record of modeid, modekey, mode_name, maindevice, voldevice and a list of
 * SceneStep. SceneInfoDto holds these records in mode_list, and Gson builds them there through the
 * no-arg constructor. The two-arg constructor fills only modeid and mode_name, leaving modekey at
 * 0 and the rest null.
 */
package com.cyneza.danao.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * @ Description: 自动场景模式
 */

public class SceneInfo implements Parcelable {
    private int modeid;

    private int modekey;

    private String mode_name;

    private String maindevice;

    private String voldevice;

    private List<SceneStep> steps;

    public SceneInfo(int modeid, String mode_name) {
        this.modeid = modeid;
        this.mode_name = mode_name;
    }

    @Override public String toString() {
        return "SceneInfo{" +
            "modeid=" + modeid +
            ", modekey=" + modekey +
            ", mode_name='" + mode_name + '\'' +
            ", maindevice='" + maindevice + '\'' +
            ", voldevice='" + voldevice + '\'' +
            ", steps=" + steps +
            '}';
    }

    public int getModeid() {
        return modeid;
    }

    public void setModeid(int modeid) {
        this.modeid = modeid;
    }

    public int getModekey() {
        return modekey;
    }

    public void setModekey(int modekey) {
        this.modekey = modekey;
    }

    public String getMode_name() {
        return mode_name;
    }

    public void setMode_name(String mode_name) {
        this.mode_name = mode_name;
    }

    public String getMaindevice() {
        return maindevice;
    }

    public void setMaindevice(String maindevice) {
        this.maindevice = maindevice;
    }

    public String getVoldevice() {
        return voldevice;
    }

    public void setVoldevice(String voldevice) {
        this.voldevice = voldevice;
    }

    public List<SceneStep> getSteps() {
        return steps;
    }

    public void setSteps(List<SceneStep> steps) {
        this.steps = steps;
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * writeTypedList writes each SceneStep through its own writeToParcel without a class name, so
     * the reader needs SceneStep.CREATOR rather than a class loader.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.modeid);
        dest.writeInt(this.modekey);
        dest.writeString(this.mode_name);
        dest.writeString(this.maindevice);
        dest.writeString(this.voldevice);
        dest.writeTypedList(this.steps);
    }

    /**
     * Reads int, int, string, string, string, then the typed list, in the same order as
     * writeToParcel. A null steps list comes back from createTypedArrayList as null, not as an
     * empty list.
     */
    protected SceneInfo(Parcel in) {
        this.modeid = in.readInt();
        this.modekey = in.readInt();
        this.mode_name = in.readString();
        this.maindevice = in.readString();
        this.voldevice = in.readString();
        this.steps = in.createTypedArrayList(SceneStep.CREATOR);
    }

    public static final Parcelable.Creator<SceneInfo> CREATOR = new Parcelable.Creator<SceneInfo>() {
        @Override public SceneInfo createFromParcel(Parcel source) {
            return new SceneInfo(source);
        }

        @Override public SceneInfo[] newArray(int size) {
            return new SceneInfo[size];
        }
    };

    /**
     * No-arg constructor that Gson can use; every field stays at its default until set.
     */
    public SceneInfo() {}
}
