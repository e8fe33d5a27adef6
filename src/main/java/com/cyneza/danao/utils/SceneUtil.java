/*
 * Looks up a device's name by its type in the stored device list, reads files from the driver
 * cache folder and restores their text with a per-character XOR, and reads plain files into
 * strings. getCmdStringFromData builds the path from FileUtils.getDriverCachePath, fills a char
 * buffer from the file and hands it to decrypt, which writes the result into a second buffer of
 * the same length.
 */
package com.cyneza.danao.utils;

import android.util.Log;

import com.cyneza.danao.DaNaoApplication;
import com.cyneza.danao.db.ShareUtils;
import com.cyneza.danao.model.DeviceInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SceneUtil {
    public static final String TAG = "SceneUtil";


    public static final int SCENE_MAX_SIZE = 50 * 1024;

    /**
     * Builds parallel type and name lists from the devices ShareUtils returns for "deviceList";
     * indexOf takes the first match, so with duplicate types the first device's name wins, and an
     * unmatched type gives the "请选择" prompt.
     */
    public static String getDevNameByDevType(String devType){
        List<DeviceInfo> deviceInfoList = new ShareUtils(DaNaoApplication.getContext()).getAllDevices("deviceList");
        List<String> devTypeList = new ArrayList<>();
        List<String> devNameList = new ArrayList<>();
        for (DeviceInfo deviceInfo : deviceInfoList) {
            devTypeList.add(deviceInfo.deviceType);
            devNameList.add(deviceInfo.name);
        }
        int index = devTypeList.indexOf(devType);
        if (index >=0){
            return devNameList.get(index);
        }else{
            return "请选择";
        }
    }

    /**
     * 读取驱动缓存目录下的文件并解密其内容
     *
     * @param fileName 文件名
     * @return 解密后的内容
     * @throws IOException
     */
    public static String getCmdStringFromData(String fileName) throws IOException {
        String filePath = FileUtils.getDriverCachePath() + fileName;
        File file = new File(filePath);

        int fileLength = (int) file.length();
        FileReader in;
        try {
            in = new FileReader(filePath);
        } catch (FileNotFoundException e1) {
            throw e1;
        }
        // Both buffers are sized from file.length(), so the returned string always has fileLength
        // chars. Each read goes on where the last one ended, until the buffer is full or the file
        // ends.
        char[] encryptions = new char[fileLength];
        char[] decyptions = new char[fileLength];
        /***
         * 读文件
         */
        try {
            int read = 0, n;
            while (read < fileLength && (n = in.read(encryptions, read, fileLength - read)) != -1) {
                read += n;
            }

        } catch (IOException e) {
            throw e;
        } finally {
            in.close();
        }
        /**
         * 解密
         */
        SceneUtil.decrypt(encryptions, decyptions, fileLength);

        return new String(decyptions);
    }

    /**
     * The two inversions cancel, so each char is XORed with 0xE7 ^ 0x92 = 0x75; e.g. 'A' (0x41)
     * becomes '4' (0x34), and applying it twice restores the input. Only the first len chars are
     * written, and 0 is always returned.
     */
    public static int decrypt(char buf[], char dec[], long len) {
        int flen;
        int dat;

        // 每个字符依次与两个固定值异或并取反
        for (flen = 0; flen < len; flen++) {
            dat = buf[flen];
            dat = ~(dat ^ 0xE7) & 0xFFFF;
            dat = ~(dat ^ 0x92) & 0xFFFF;
            dec[flen] = (char) dat;
        }
        return 0;
    }

    /**
     * 读取指定文件内容的方法
     *
     * @param file
     * @return
     * @throws IOException
     */

    public String readFileSdcardFile(File file) throws IOException {
        String content = "";

        try {
            FileInputStream fis = new FileInputStream(file);
            int length = fis.available();

            byte[] buffer = new byte[length];
            fis.read(buffer);

            content = new String(buffer, "UTF-8");

            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Each line gets "\n" appended, so non-empty text always ends in one; a missing file or read
     * error is logged at debug level and the text gathered so far is returned.
     */
    public static String readStringFromFile(File file) throws IOException {
        String content = "";
        InputStream instream;
        try {
            instream = new FileInputStream(file);
            InputStreamReader inputReader = new InputStreamReader(instream);
            BufferedReader buffreader = new BufferedReader(inputReader);
            String line = "";

            while ((line = buffreader.readLine()) != null) {
                content += line + "\n";
            }
            instream.close();
        } catch (FileNotFoundException e) {
            Log.d("TestFile", "The File doesn't not exist.");
        } catch (IOException e) {
            Log.d("TestFile", e.getMessage());
        }
        return content;
    }
}
