/*
 * Wraps Android SharedPreferences: each call opens the named preferences file with mode 0
 * (MODE_PRIVATE, only this app can read it), then either writes fields through an editor and
 * commits, or reads fields with a default supplied by the caller. The save methods return the
 * result of commit(), so false means the change was not persisted. The class holds no state
 * between calls, and the same fileName always refers to the same stored file. The constants are
 * key names that callers use for monitoring and arming settings.
 */
package com.dalbeno.smarthome.itach.learn;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 键值对数据存储工具类
 * 支持数据类型：String、Int、Boolean
 *
 */
public class DataStorageUtils {
    //设置视频监控
    public static final String FIELD_SHEZHI_SHIPINJIANKONG="hasMonitor";
    //视频监控的ip、端口、用户名、密码    
    public static final String FIELD_SHIPIN_IP="ip";
    /**
     * Keys for the video monitor connection settings, each stored as a String value.
     */
    public static final String FIELD_SHIPIN_PORT="port";
    public static final String FIELD_SHIPIN_USERNAME="username";
    public static final String FIELD_SHIPIN_PASSWORD="password";
    //布防密码
    public static final String FIELD_BUFANG_PASSWORD="bufangPwd";
    /*******************************method*******************************/
    /**
     * 保存键值对数据中的String
     *  
     * @param mContext 应用程序上线文
     * @param fileName 存储数据的文件的文件名
     * @param fieldName 在文件中存储的字段名
     * @param value 准备存入的数据的数值
     * @return 存储成功与否
     */
    public static boolean saveString(Context mContext, String fileName, String fieldName,String value){
       
        // Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
        SharedPreferences config = mContext.getSharedPreferences(
            fileName, 0);
        SharedPreferences.Editor editor = config.edit();
        editor.putString(fieldName, value);
 
        // commit() writes synchronously on the calling thread and reports whether it succeeded,
        // which is passed back as the method's result.
        return editor.commit();
    }
    
    /**
     * 保存键值对数据中的Int数据
     * 
     * @param mContext 应用程序上线文
     * @param fileName 存储数据的文件的文件名
     * @param fieldName 在文件中存储的字段名
     * @param value 准备存入的数据的数值
     * @return 存储成功与否
     */
    public static boolean saveInt(Context mContext, String fileName,String fieldName, int value) {
        SharedPreferences config = mContext.getSharedPreferences(
            fileName, 0);
        SharedPreferences.Editor editor = config.edit();
        editor.putInt(fieldName, value);
 
        return editor.commit();
    }
    
    /**
     * Writes fieldNames[i] = values[i] for every index in one editor, so all pairs go out in a
     * single commit; for example 2 names with 3 values stores nothing and returns false.
     */
    public static boolean saveStrings(Context mContext, String fileName,String[] fieldNames, String[] values) {
        int fsize = 0;
        int vsize = 0;
        if(fieldNames != null){
            fsize = fieldNames.length;
        }
        if(values != null){
            vsize = values.length;
        }
        // A null array counts as length 0, so null, empty or mismatched arrays all take the false
        // branch without touching the file.
        if(fsize == vsize && fsize != 0 && vsize != 0){
            SharedPreferences config = mContext.getSharedPreferences(
                    fileName, 0);
                SharedPreferences.Editor editor = config.edit();
                for(int i = 0; i < vsize; i++){
                    editor.putString(fieldNames[i], values[i]);
                }
         
                return editor.commit();
        } else {
         return false;
        }
        
    }
    public static boolean saveBoolean(Context mContext, String fileName,String fieldName, boolean value) {
        SharedPreferences config = mContext.getSharedPreferences(
            fileName, 0);
        SharedPreferences.Editor editor = config.edit();
        editor.putBoolean(fieldName, value);
 
        return editor.commit();
    }
    /**
     * Returns defaultValue when the field has never been stored in that file.
     */
    public static boolean getBoolean(Context mContext, String fileName,String fieldName, boolean defaultValue){
        SharedPreferences config = mContext.getSharedPreferences(fileName, 0);
        
        return config.getBoolean(fieldName, defaultValue);
    }
    /**
     * 获取键值对数据中的数据
     * 
     * @param mContext 应用程序上下文
     * @param fileName 存储数据的文件的文件名
     * @param fieldName 在文件中存储的字段名
     * @param defaultValue 如果读取不成功使用的默认值
     * @return 读取到的字段值
     */
    public static String getString(Context mContext, String fileName,String fieldName, String defaultValue){
        
        // If mContext is null the NullPointerException is caught and the caller gets defaultValue
        // back unchanged.
        try {
            SharedPreferences config = mContext.getSharedPreferences(fileName, 0);
            if(config != null){
                defaultValue = config.getString(fieldName, defaultValue);
            }
        } catch (NullPointerException e) {

        }
        return defaultValue;

    }
    /**
     * Returns an array parallel to fieldNames, and every missing field gets the same defaultValue;
     * fieldNames must be non-null.
     */
    public static String[] getStrings(Context mContext, String fileName,String[] fieldNames, String defaultValue){
        SharedPreferences config = mContext.getSharedPreferences(
                fileName, 0);
        int size = fieldNames.length;
        String[] results = new String[size];
        for(int i = 0; i < size; i++){
            results[i] = config.getString(fieldNames[i], defaultValue);
        }
       
        return results;

    }
    
}
