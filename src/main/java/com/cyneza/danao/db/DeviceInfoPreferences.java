/*
 * Keeps facts about the connected device in the private preferences file "device_data": address
 * and port, versions, serial number, mode, company, background path, update-file details and six
 * light values. Each setter opens a fresh editor, writes one group of keys and commits it at once.
 * getDeviceInfo reads every group back into one DeviceInformation, using "" for missing strings
 * and 0 for a missing port or mode. The commit and clear methods instead act on the single editor
 * made in the constructor, so a clear stays pending until commit is called.
 */
package com.cyneza.danao.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyneza.danao.DaNaoApplication;
import com.cyneza.danao.model.DeviceInformation;

public class DeviceInfoPreferences {

    /**
     * These strings are the stored key names; changing one makes values saved under the old name
     * unreadable.
     */
    public static final String HOST = "host";
    public static final String PROTOCOVERSION = "protocolVersion";
    public static final String HWVERSION = "HWversion";
    public static final String SWERSION = "SWversion";
    public static final String SERIALNUMBER = "serialnumber";
    public static final String HWTYPE = "HWType";
    public static final String SERVER_HW_TYPE = "serverHwType";
    public static final String SERVER_VERSION_NO = "serverVersionNo";
    public static final String PORT = "port";
    public static final String MODE = "mode";
    public static final String COMPANY = "company";
    public static final String BG_PATH = "bg_path";
    public static final String FILENAME = "fileName";
    public static final String FILEADDRESS = "fileaddress";
    public static final String LIGHT_ONE = "light_one";
    public static final String LIGHT_TWO = "light_two";
    public static final String LIGHT_THREE = "light_three";
    public static final String LIGHT_FOUT = "light_four";
    public static final String LIGHT_FIVE = "light_five";
    public static final String LIGHT_SIX = "light_six";
    private static DeviceInfoPreferences sInstance;
    private final String FILE_NAME = "device_data";
    private Context context;
    private SharedPreferences mUserInfoSp;
    private SharedPreferences.Editor mEditor;

    public DeviceInfoPreferences(Context context) {
        this.context = context;
        mUserInfoSp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        mEditor = mUserInfoSp.edit();
    }

    /**
     * Created on first call from the application context, so the instance outlives any activity;
     * later calls return the same object.
     */
    public static DeviceInfoPreferences getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceInfoPreferences(DaNaoApplication.getContext());
        }
        return sInstance;
    }


    public boolean commit() {
        return mEditor.commit();
    }

    /**
     * Only stages removal of every key on the shared editor; nothing is erased until commit() runs
     * on this same instance.
     */
    public void clear() {
        mEditor.clear();
    }


    /**
     * Writes host, protocol version and port in one commit, so all three change together.
     */
    public void setDeviceInfoHost(DeviceInformation deviceInfo) {
        mUserInfoSp
                .edit()
                .putString(HOST, deviceInfo.host)
                .putString(PROTOCOVERSION, deviceInfo.protocolVersion)
                .putInt(PORT, deviceInfo.port)
                .commit();
    }

    public void setDeviceInfoVersion(DeviceInformation deviceInfo) {
        mUserInfoSp
                .edit()
                .putString(HWVERSION, deviceInfo.HWversion)
                .putString(SWERSION, deviceInfo.SWversion)
                .putString(SERIALNUMBER, deviceInfo.serialnumber)
                .putString(HWTYPE, deviceInfo.HWType)
                .commit();
    }

    public void setDeviceLight(DeviceInformation deviceInfo) {
        mUserInfoSp
                .edit()
                .putString(LIGHT_ONE, deviceInfo.light_one)
                .putString(LIGHT_TWO, deviceInfo.light_two)
                .putString(LIGHT_THREE, deviceInfo.light_three)
                .putString(LIGHT_FOUT, deviceInfo.light_four)
                .putString(LIGHT_FIVE, deviceInfo.light_five)
                .putString(LIGHT_SIX, deviceInfo.light_six)
                .commit();
    }

    public void setDeviceInfoBg_path(String path) {
        mUserInfoSp
                .edit()
                .putString(BG_PATH, path)
                .commit();
    }

    public void setDeviceCompany(DeviceInformation deviceInfo) {
        mUserInfoSp
                .edit()
                .putString(COMPANY, deviceInfo.company)
                .commit();
    }

    public void setDeviceInfoMode(DeviceInformation deviceInfo) {
        mUserInfoSp
                .edit()
                .putInt(MODE, deviceInfo.mode)
                .commit();
    }


    /**
     * The three values written here come back through getDeviceInfo as fileName, serverHWType and
     * serverVersionNo.
     */
    public void setDeviceInfoUpdataFile(String fileName, String serverHWType, String verionNo) {
        mUserInfoSp
                .edit()
                .putString(FILENAME, fileName)
                .putString(SERVER_HW_TYPE, serverHWType)
                .putString(SERVER_VERSION_NO, verionNo)
                .commit();
    }

    /**
     * Replaces only HOST, the same key setDeviceInfoHost writes, and leaves port and protocol
     * version as they were.
     */
    public void setIp(String ip) {
        mUserInfoSp
                .edit()
                .putString(HOST, ip)
                .commit();
    }


    /**
     * Builds a new object on each call from the stored values; a device never saved yields empty
     * strings and a zero port and mode.
     */
    public DeviceInformation getDeviceInfo() {
        DeviceInformation deviceInfo = new DeviceInformation();
        deviceInfo.host = mUserInfoSp.getString(HOST, "");
        deviceInfo.protocolVersion = mUserInfoSp.getString(PROTOCOVERSION, "");
        deviceInfo.HWversion = mUserInfoSp.getString(HWVERSION, "");
        deviceInfo.SWversion = mUserInfoSp.getString(SWERSION, "");
        deviceInfo.serialnumber = mUserInfoSp.getString(SERIALNUMBER, "");
        deviceInfo.HWType = mUserInfoSp.getString(HWTYPE, "");
        deviceInfo.serverHWType = mUserInfoSp.getString(SERVER_HW_TYPE, "");
        deviceInfo.serverVersionNo = mUserInfoSp.getString(SERVER_VERSION_NO, "");
        // Port and mode are stored as ints, so they must be read with getInt; SharedPreferences
        // throws ClassCastException when a key is read as another type.
        deviceInfo.port = mUserInfoSp.getInt(PORT, 0);
        deviceInfo.mode = mUserInfoSp.getInt(MODE, 0);
        deviceInfo.company = mUserInfoSp.getString(COMPANY, "");
        deviceInfo.bg_path = mUserInfoSp.getString(BG_PATH, "");
        deviceInfo.fileName = mUserInfoSp.getString(FILENAME, "");
        deviceInfo.light_one = mUserInfoSp.getString(LIGHT_ONE, "");
        deviceInfo.light_two = mUserInfoSp.getString(LIGHT_TWO, "");
        deviceInfo.light_three = mUserInfoSp.getString(LIGHT_THREE, "");
        deviceInfo.light_four = mUserInfoSp.getString(LIGHT_FOUT, "");
        deviceInfo.light_five = mUserInfoSp.getString(LIGHT_FIVE, "");
        deviceInfo.light_six = mUserInfoSp.getString(LIGHT_SIX, "");

        return deviceInfo;
    }

}
