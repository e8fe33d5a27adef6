/*
 * Stores and reads JSON strings in private preferences files where the key names both the file and
 * the entry inside it, so each list lives in its own file. saveData writes a string with apply.
 * The getters read it back and turn it with Gson into device lists, device-type lists, scene data
 * or a command object. An absent or empty value gives an empty list, or null for the command and
 * scene-DTO getters.
 */
package com.cyneza.danao.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyneza.danao.model.CmdInfo;
import com.cyneza.danao.model.DeviceInfo;
import com.cyneza.danao.model.LocalDevTypeInfo;
import com.cyneza.danao.model.SceneInfo;
import com.cyneza.danao.model.SceneInfoDto;

import java.util.ArrayList;
import java.util.List;

public class ShareUtils {

    /**
     * Key names passed to saveData and the getters; each one also becomes a file name when used.
     */
    public static final String ALL_DEVICE_LIST = "deviceList";
    public static final String MY_DEVICE_LIST = "typelist";
    public static final String SCENE_LIST = "sceneList";
    public static final String DRIVE_enIPSTB = "enIPSTB";
    public static final String DRIVE_enLIGHTS = "enLIGHTS";
    public static final String DRIVE_enAIRCON = "enAIRCON";
    public static final String DRIVE_enCP = "enCP";
    public static final String DRIVE_enBLIND = "enBLIND";
    public static final String DRIVE_enKTV = "enKTV";
    public static final String DRIVE_enBLUDVD = "enBLUDVD";
    public static final String DRIVE_enPROJECTOR = "enPROJECTOR";
    public static final String DRIVE_enTVSTB = "enTVSTB";
    public static final String DRIVE_enTV = "enTV";
    public static final String DRIVE_enPA = "enPA";
    public static final String DRIVE_enPOWSQ = "enPOWSQ";
    public static final String DRIVE_enGAME = "enGAME";
    public static final String DRIVE_enPROJECTOR2 = "enPROJECTOR2";
    public static final String DRIVE_enCP2 = "enCP2";
    public static final String DRIVE_enBLIND2 = "enBLIND2";
    public static final String DRIVE_enLIGHTS2 = "enLIGHTS2";
    public static final String TAG = "ShareUtils";
    /**
     * Reassigned on every call to the file of the key in use, so they carry no state between
     * calls.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;
    private Context context;

    public ShareUtils(Context context) {
        this.context = context;
    }

    //1.存储数据
    public void saveData(String key, String value) {
        sharedPreferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putString(key, value);
        // apply queues the disk write and returns at once; the new value is readable in memory
        // straight away.
        editor.apply();
    }

    //1.获取所有设备列表
    public ArrayList<DeviceInfo> getAllDevices(String key) {
        ArrayList<DeviceInfo> deviceInfoArrayList = new ArrayList<>();
        sharedPreferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        String js = sharedPreferences.getString(key, "");
        Gson gson = new Gson();
        if (!js.isEmpty()) {
            // Gson builds the list from a JSON array, and for a List type it produces an
            // ArrayList, which this variable needs.
            deviceInfoArrayList = gson.fromJson(js, new TypeToken<List<DeviceInfo>>() {
            }.getType());
        }
        return deviceInfoArrayList;
    }

    //2.获取我的设备列表
    public ArrayList<LocalDevTypeInfo> getMyDeviceType(String key) {
        ArrayList<LocalDevTypeInfo> localDevTypeInfoArrayList = new ArrayList<>();
        sharedPreferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        String js = sharedPreferences.getString(key, "");
        Gson gson = new Gson();
        if (!js.isEmpty()) {
            localDevTypeInfoArrayList = gson.fromJson(js, new TypeToken<List<LocalDevTypeInfo>>() {
            }.getType());
        }
        return localDevTypeInfoArrayList;
    }

    //2.获取我的场景列表
    public ArrayList<SceneInfo> getMySceneList(String key) {
        ArrayList<SceneInfo> sceneInfoArrayList = new ArrayList<>();
        sharedPreferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        String js = sharedPreferences.getString(key, "");
        Gson gson = new Gson();
        if (!js.isEmpty()) {
            // Scenes are stored as a wrapper object, not a bare array. The list comes from its
            // mode list, and a null wrapper leaves the empty list in place.
            SceneInfoDto sceneInfoDto = gson.fromJson(js, SceneInfoDto.class);
            if (sceneInfoDto != null) {
                sceneInfoArrayList = (ArrayList<SceneInfo>) sceneInfoDto.getMode_list();
            }
        }
        return sceneInfoArrayList;
    }

    public SceneInfoDto getMySceneListDto(String key) {
        sharedPreferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        String js = sharedPreferences.getString(key, "");
        Gson gson = new Gson();
        // Unlike the other getters there is no empty check; Gson returns null for an empty string,
        // so a missing entry gives null.
        return gson.fromJson(js, SceneInfoDto.class);
    }

    //获取设备指令信息实体
    public CmdInfo getCmdInfoByKey(String key) {
        CmdInfo cmdInfo = null;
        sharedPreferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        String js = sharedPreferences.getString(key, "");
        Gson gson = new Gson();
        if (!js.isEmpty()) {
            cmdInfo = gson.fromJson(js, CmdInfo.class);
        }
        return cmdInfo;
    }

}
