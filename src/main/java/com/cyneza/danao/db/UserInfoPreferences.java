/*
 * Keeps the signed-in user's account, profile, wallet and location values in the private
 * preferences file "user_data", reached mostly through the lazily made getInstance singleton.
 * Group setters such as setUserData, setUserData2 and setWeiChatInfo each write their fields in
 * one synchronous commit. They overlap on keys like name, icon and balance, so the last call wins
 * for those keys. Passwords pass through hashPwd before they are stored, so getPwd and
 * getLoginUserInfo hand back the salted hash string, not the password. Readers fill a new UserInfo
 * with "" or 0 for anything not yet saved, and removeUserInfo wipes the whole file.
 */
package com.cyneza.danao.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.cyneza.danao.DaNaoApplication;
import com.cyneza.danao.model.UserInfo;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class UserInfoPreferences {

    /**
     * Stored key names; renaming one orphans data already saved under the old name.
     */
    private static final String NAME = "name";
    private static final String TEL = "tel";
    private static final String PWD = "pwd";
    private static final String ICO = "ico";
    private static final String SEX = "sex";
    private static final String TOKEN = "token";
    private static final String POINTS = "points";
    private static final String BALANCE = "balance";
    public static final String CREATE_TIME = "create_time";
    private static final String BIRTHDAY = "birthday";
    private static final String ISANCHOR = "isAnchor";
    private static final String LIVE_ID = "live_id";
    public static final String PROFIR_TOTAL = "profit_total";
    public static final String GENDER = "gender";
    private static final String CARECOUNT = "careCount";
    private static final String FANSCOUNT = "fansCount";
    public static final String PROVINVE_NAME = "provinve_name";
    public static final String PROVINCE = "province";
    public static final String CITY_NAME = "city_name";
    public static final String CITY = "city";
    public static final String DISTRICT_NAME = "district_name";
    public static final String DISTRICT = "district";
    public static final String WITHDRAW_COUNT = "withdraw_count";
    public static final String WITHDRAW_AMOUNT = "withdraw_amount";
    public static final String FROZEN_BALANCE = "frozen_balance";
    public static final String USER_TYPE = "user_type";
    public static final String THIRD_TYPE = "third_type";
    public static final String USER_DES = "user_des";
    public static final String GIGTS_AMOUNT = "gifts_amount";
    public static final String IM_USER = "im_user";
    public static final String IM_SIGN = "im_sign";
    public static final String ACTIVITY_LINK = "activity_link";
    public static final String ABOUT_US_LINK = "about_us_link";
    public static final String TOPIC = "topic";
    public static final String OPEN_ID = "open_id";
    public static final String UNION_ID = "unionid";
    private static final String USER_ID = "userId";
    private static UserInfoPreferences sInstance;
    private final String FILE_NAME = "user_data";
    private Context context;
    private SharedPreferences mUserInfoSp;
    /**
     * Editor made once in the constructor and used only by commit, clear and removeUserInfo; the
     * setters each use their own edit().
     */
    private SharedPreferences.Editor mEditor;

    public UserInfoPreferences(Context context) {
        this.context = context;
        mUserInfoSp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        mEditor = mUserInfoSp.edit();
    }

    /**
     * Made on first call from the application context and then reused; removeUserInfo depends on
     * it already existing.
     */
    public static UserInfoPreferences getInstance() {
        if (sInstance == null) {
            sInstance = new UserInfoPreferences(DaNaoApplication.getContext());
        }
        return sInstance;
    }


    public boolean commit() {
        return mEditor.commit();
    }

    public void clear() {
        mEditor.clear();
    }


    public void setUserData(UserInfo userInfo) {
        // Login-time save. The password is hashed with a fresh random salt, so saving the same
        // password twice stores two different strings. A null password or a failed hash removes
        // the stored one, because putString with null deletes the key.
        mUserInfoSp
                .edit()
                .putString(USER_ID, userInfo.userId)
                .putString(NAME, userInfo.name)
                .putString(ICO, userInfo.ico)
                .putString(TEL, userInfo.tel)
                .putString(PWD, hashPwd(userInfo.pwd))
                .putString(SEX, userInfo.sex)
                .putString(BIRTHDAY, userInfo.birthday)
                .putString(TOKEN, userInfo.token)
                .putInt(FANSCOUNT, userInfo.fansCount)
                .putInt(CARECOUNT, userInfo.careCount)
                .putInt(POINTS, userInfo.points)
                .putFloat(BALANCE, (float) userInfo.balance)
                .putInt(LIVE_ID, userInfo.live_id)
                .putString(IM_USER, userInfo.im_user)
                .putString(IM_SIGN, userInfo.im_sign)
                .commit();
    }

    public void setUserData2(UserInfo userInfo) {
        // Profile refresh: leaves user id, phone, password and token alone and adds location,
        // withdrawal, profit and link fields. The double amounts are stored as floats, which keep
        // about seven significant digits, so 12345678.25 reads back as 12345678.0.
        mUserInfoSp
                .edit()
                .putString(NAME, userInfo.name)
                .putString(GIGTS_AMOUNT, userInfo.gifts_amount)
                .putString(USER_DES, userInfo.user_des)
                .putFloat(WITHDRAW_AMOUNT, (float) userInfo.withdraw_amount)
                .putInt(USER_TYPE, userInfo.user_type)
                .putString(ICO, userInfo.ico)
                .putString(CREATE_TIME, userInfo.createTime)
                .putInt(FANSCOUNT, userInfo.fansCount)
                .putInt(CARECOUNT, userInfo.careCount)
                .putInt(POINTS, userInfo.points)
                .putFloat(BALANCE, (float) userInfo.balance)
                .putInt(LIVE_ID, userInfo.live_id)
                .putInt(DISTRICT, userInfo.district)
                .putInt(CITY, userInfo.city)
                .putInt(PROVINCE, userInfo.province)
                .putString(ABOUT_US_LINK, userInfo.about_us_link)
                .putString(PROVINVE_NAME, userInfo.provinve_name)
                .putString(CITY_NAME, userInfo.city_name)
                .putString(DISTRICT_NAME, userInfo.district_name)
                .putString(WITHDRAW_COUNT, userInfo.withdraw_count)
                .putFloat(PROFIR_TOTAL, (float) userInfo.profit_total)
                .putFloat(FROZEN_BALANCE, (float) userInfo.frozen_balance)
                .putString(IM_USER, userInfo.im_user)
                .putString(IM_SIGN, userInfo.im_sign)
                .commit();
    }

    public void setUserBalance(UserInfo userInfo) {
        mUserInfoSp
                .edit()
                .putFloat(BALANCE, (float) userInfo.balance)
                .commit();
    }

    /**
     * Reads most stored keys back, but not the links, topic, anchor flag or third-party ids, which
     * have their own getters. pwd here is the stored hash.
     */
    public UserInfo getUserInfo() {
        UserInfo userInfo = new UserInfo();
        userInfo.userId = mUserInfoSp.getString(USER_ID, "");
        userInfo.gifts_amount = mUserInfoSp.getString(GIGTS_AMOUNT, "");
        userInfo.withdraw_count = mUserInfoSp.getString(WITHDRAW_COUNT, "");
        userInfo.name = mUserInfoSp.getString(NAME, "");
        userInfo.ico = mUserInfoSp.getString(ICO, "");
        userInfo.user_des = mUserInfoSp.getString(USER_DES, "");
        userInfo.tel = mUserInfoSp.getString(TEL, "");
        userInfo.pwd = mUserInfoSp.getString(PWD, "");
        userInfo.sex = mUserInfoSp.getString(SEX, "");
        userInfo.birthday = mUserInfoSp.getString(BIRTHDAY, "");
        userInfo.token = mUserInfoSp.getString(TOKEN, "");
        userInfo.fansCount = mUserInfoSp.getInt(FANSCOUNT, 0);
        userInfo.careCount = mUserInfoSp.getInt(CARECOUNT, 0);
        userInfo.province = mUserInfoSp.getInt(PROVINCE, 0);
        userInfo.city = mUserInfoSp.getInt(CITY, 0);
        userInfo.district = mUserInfoSp.getInt(DISTRICT, 0);
        userInfo.points = mUserInfoSp.getInt(POINTS, 0);
        userInfo.withdraw_amount = mUserInfoSp.getFloat(WITHDRAW_AMOUNT, 0);
        userInfo.user_type = mUserInfoSp.getInt(USER_TYPE, 0);
        userInfo.balance = mUserInfoSp.getFloat(BALANCE, 0);
        userInfo.profit_total = mUserInfoSp.getFloat(PROFIR_TOTAL, 0);
        userInfo.frozen_balance = mUserInfoSp.getFloat(FROZEN_BALANCE, 0);
        userInfo.createTime = mUserInfoSp.getString(CREATE_TIME, "");
        userInfo.provinve_name = mUserInfoSp.getString(PROVINVE_NAME, "");
        userInfo.city_name = mUserInfoSp.getString(CITY_NAME, "");
        userInfo.district_name = mUserInfoSp.getString(DISTRICT_NAME, "");
        userInfo.live_id = mUserInfoSp.getInt(LIVE_ID, 0);
        userInfo.im_user = mUserInfoSp.getString(IM_USER, "");
        userInfo.im_sign = mUserInfoSp.getString(IM_SIGN, "");
        return userInfo;
    }

    /**
     * Only the fields needed to log in again. pwd is the salt:hash string written by setUserData
     * or setPwd, so it cannot be sent back as the original password.
     */
    public UserInfo getLoginUserInfo() {
        UserInfo userInfo = new UserInfo();
        userInfo.tel = mUserInfoSp.getString(TEL, "");
        userInfo.pwd = mUserInfoSp.getString(PWD, "");
        userInfo.name = mUserInfoSp.getString(NAME, "");
        userInfo.im_user = mUserInfoSp.getString(IM_USER, "");
        userInfo.im_sign = mUserInfoSp.getString(IM_SIGN, "");
        return userInfo;
    }

    public void setUserId(int userId) {
        // stored as a string, the way getUserId() and getUserInfo() read it
        mUserInfoSp.edit().putString(USER_ID, String.valueOf(userId)).commit();
    }

    public void setIco(String icoUrl) {
        mUserInfoSp.edit().putString(ICO, icoUrl).commit();
    }

    public void setName(String name) {
        mUserInfoSp.edit().putString(NAME, name).commit();
    }

    public int getUserId() {
        // Parses the stored string, with "0" when it is absent, so 42 saved by setUserId returns
        // 42. A non-numeric id saved through setUserData makes Integer.valueOf throw
        // NumberFormatException.
        return Integer.valueOf(mUserInfoSp.getString(USER_ID, "0"));

    }

    public String getName() {
        return mUserInfoSp.getString(NAME, "");
    }

    public String getToken() {
        return mUserInfoSp.getString(TOKEN, "");
    }

    public void clearToken() {
        // Writes an empty string rather than removing the key, which getToken cannot tell apart
        // from a token never saved.
        mUserInfoSp.edit().putString(TOKEN, "").commit();
    }

    public String getTel() {
        return mUserInfoSp.getString(TEL, "");
    }

    public String getPwd() {
        return mUserInfoSp.getString(PWD, "");
    }

    public void setPwd(String pwd) {
        // Hashes with a new salt each time, the same as setUserData.
        mUserInfoSp.edit().putString(PWD, hashPwd(pwd)).commit();
    }

    public String getHeadIcon() {
        return mUserInfoSp.getString(ICO, "");
    }


    /**
     * Returns the stored int flag, or 0 when setIsAnchor has never run.
     */
    public int isAnchor() {
        return mUserInfoSp.getInt(ISANCHOR, 0);
    }

    public void setIsAnchor(int isAnchor) {
        mUserInfoSp
                .edit()
                .putInt(ISANCHOR, isAnchor)
                .commit();
    }

    public int getLiveId() {
        return mUserInfoSp.getInt(LIVE_ID, 0);
    }

    public void setTopic(String topic) {
        mUserInfoSp.edit().putString(TOPIC, topic).commit();
    }

    public String getTopic() {
        return mUserInfoSp.getString(TOPIC, "");
    }

    public void setActivityLink(String activityLink) {
        mUserInfoSp.edit().putString(ACTIVITY_LINK, activityLink).commit();
    }

    public String getActivityLink() {
        return mUserInfoSp.getString(ACTIVITY_LINK, "");
    }

    public String getAboutUsLink() {
        return mUserInfoSp.getString(ABOUT_US_LINK, "");
    }

    /**
     * Writes the third-party login fields and overwrites icon, name and sex, which are shared with
     * the profile setters; getWeiChatInfo reads these six keys back.
     */
    public void setWeiChatInfo(UserInfo userInfo) {
        mUserInfoSp
                .edit()
                .putString(ICO, userInfo.ico)
                .putString(NAME, userInfo.name)
                .putString(OPEN_ID, userInfo.open_id)
                .putString(UNION_ID, userInfo.unionid)
                .putString(SEX, userInfo.sex)
                .putString(THIRD_TYPE, userInfo.third_type)
                .commit();
    }

    public UserInfo getWeiChatInfo() {
        UserInfo userInfo = new UserInfo();
        userInfo.name = mUserInfoSp.getString(NAME, "");
        userInfo.ico = mUserInfoSp.getString(ICO, "");
        userInfo.sex = mUserInfoSp.getString(SEX, "");
        userInfo.unionid = mUserInfoSp.getString(UNION_ID, "");
        userInfo.open_id = mUserInfoSp.getString(OPEN_ID, "");
        userInfo.third_type = mUserInfoSp.getString(THIRD_TYPE, "");
        return userInfo;
    }

    /**
     * The password is stored only as a salted PBKDF2 hash, "salt:hash" in Base64, never as plain
     * text.
     */
    private static String hashPwd(String pwd) {
        // A null password stays null, so the caller's putString removes the stored password.
        if (pwd == null) {
            return null;
        }
        try {
            // Sixteen random salt bytes, new for each call.
            byte[] salt = new byte[16];
            new SecureRandom().nextBytes(salt);
            // 10000 PBKDF2 iterations with a 256-bit output give a 32-byte hash.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(pwd.toCharArray(), salt, 10000, 256)).getEncoded();
            // Base64 without line breaks turns the 16 salt bytes into 24 characters and the 32
            // hash bytes into 44. The stored value is therefore 69 characters, salt first, split
            // by one colon.
            return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // If the algorithm is unavailable, null is returned and the caller's putString removes
            // the stored password key.
            return null;
        }
    }

    public void removeUserInfo() {
        // Goes through the singleton, not this object, so getInstance must have run first. clear
        // stages removal of every key in user_data, and the commit writes it.
        sInstance.clear();
        sInstance.mEditor.commit();
    }

}
