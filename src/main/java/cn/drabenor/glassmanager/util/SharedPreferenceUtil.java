/*
 * Static helpers that write and read strings, ints and floats in private SharedPreferences files.
 * The overloads without a file name use SharedName, and the float helpers and clear work only on
 * that file. Shared_update names a second file, reachable through the overloads that take a name.
 * Writes go through commit, so they reach disk before returning, and reads fall back to defaults
 * when a key is absent.
 */
package cn.drabenor.glassmanager.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil {

    private SharedPreferenceUtil() {}

    /**
     * Default file name. The key constants below name entries stored in these files.
     */
    public static final String SharedName = "drabenor_myglass_c1";
    public static final String Shared_update = "drabenor_myglass_update";

    /**
     * Keys for the signed-in user's account and profile.
     */
    public static final String KEY_GlassUser_LoginName = "loginname";
    public static final String KEY_GlassUser_token = "user_token";
    public static final String KEY_GlassUser_accesstoken = "user_accesstoken";
    public static final String KEY_GlassUser_mutabletoken = "user_mutabletoken";
    public static final String KEY_GlassUser_userpwd = "userpwd";
    public static final String KEY_GlassUser_userid = "userid";
    public static final String KEY_GlassUser_realname = "realname";
    public static final String KEY_GlassUser_nickname = "nickname";
    public static final String KEY_GlassUser_birthday = "user_birthday";
    public static final String KEY_GlassUser_sex = "user_sex";
    public static final String KEY_GlassUser_email = "user_email";
    public static final String KEY_GlassUser_onlinepicURL = "user_onlineurl";
    public static final String KEY_GlassUser_phone = "phone";
    public static final String KEY_ACTIVATIONVIDEO_LENGTH = "activation_videolength";
    /**
     * Keys for a temporary experience session.
     */
    public static final String KEY_GlassTemp_token = "experience_token";
    public static final String KEY_GlassTemp_experienceId = "experience_id";

    /**
     * Token keys for third-party accounts.
     */
    public static final String KEY_Baidu_token = "baidu_token";
    public static final String KEY_Baidu_token_id = "baidu_token_id";
    public static final String KEY_Sina_token = "sina_token";
    public static final String KEY_Sina_token_id = "sina_token_id";

    /**
     * Keys that describe an available software update.
     */
    public static final String KEY_UPDATE_ISNEED = "update_isneed";
    public static final String KEY_UPDATE_HASNEW = "update_hasnew";
    public static final String KEY_UPDATE_VERSION = "update_version";
    public static final String KEY_UPDATE_DISPLAYVERSION = "update_display_version";
    public static final String KEY_UPDATE_MODEL = "update_model";
    public static final String KEY_UPDATE_TYPE = "update_type";
    public static final String KEY_UPDATE_PKGDATE = "update_pkgdate";
    public static final String KEY_UPDATE_VERSION_DESC = "update_describe";

    /*-------------------------SharePreferences User data---------------------------*/

    public static void setSharedPreferencesString(String name, Context context,
                                                  String key, String value) {
        // commit writes synchronously, and its boolean result is ignored here.
        SharedPreferences sp = context.getSharedPreferences(name,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void setSharedPreferencesString(Context context, String key,
                                                  String value) {
        setSharedPreferencesString(SharedName, context, key, value);
    }

    public static void setSharedPreferencesInt(String name, Context context,
                                               String key, int value) {
        SharedPreferences sp = context.getSharedPreferences(name,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void setSharedPreferencesInt(Context context, String key,
                                               int value) {
        setSharedPreferencesInt(SharedName, context, key, value);
    }

    public static void setSharedPreferencesFloat(Context context, String key,
                                                 float value) {
        SharedPreferences sp = context.getSharedPreferences(SharedName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public static String getSharedPreferencesString(String name,
                                                    Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(name,
                Context.MODE_PRIVATE);
        // Returns "" both for a missing key and when the read fails, for example when the key
        // holds a value that is not a string, because the exception is swallowed.
        String value = "";
        try {
            value = sp.getString(key, "");
        } catch (Exception ex) {
        }
        return value;
    }

    public static String getSharedPreferencesString(Context context, String key) {
        return getSharedPreferencesString(SharedName, context, key);
    }

    public static int getSharedPreferencesInt(String name, Context context,
                                              String key) {
        SharedPreferences sp = context.getSharedPreferences(name,
                Context.MODE_PRIVATE);
        // The default is -1, so a stored -1 cannot be told apart from a missing key. Unlike the
        // string reader, a type mismatch here throws to the caller.
        int value = -1;
        value = sp.getInt(key, value);
        return value;
    }

    public static int getSharedPreferencesInt(Context context, String key) {
        return getSharedPreferencesInt(SharedName, context, key);
    }

    /**
     * Returns a boxed Float, which is -1 when the key is missing.
     */
    public static Float getSharedPreferencesFloat(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(SharedName,
                Context.MODE_PRIVATE);
        float value = -1;
        value = sp.getFloat(key, value);
        return value;
    }

    /**
     * Empties only the default file; entries in Shared_update stay.
     */
    public static void clear(Context context) {
        SharedPreferences share = context.getSharedPreferences(SharedName,
                Context.MODE_PRIVATE);
        share.edit().clear().commit();
    }



}
