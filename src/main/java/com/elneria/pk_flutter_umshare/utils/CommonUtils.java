/*
 * Static helpers for argument maps and file cleanup. The map getters read a key and convert the
 * value through its toString form, and they turn a missing key or a failed conversion into null.
 * deleteFile walks a directory tree depth first. No method keeps state, so the helpers can be
 * called in any order.
 */
package com.elneria.pk_flutter_umshare.utils;

import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CommonUtils {

    private static final String TAG = "---------";

    public static void logDebug(String text) {
        Log.d(TAG, text);
    }

    /**
     * 删除文件/目录
     */
    public static void deleteFile(File file, boolean isDeleteSelf) {
        if (file == null) return;
        // Children are removed before their parent, because File.delete only succeeds on an empty
        // directory. A null from listFiles is skipped.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if(files!=null) {
                for (File f : files) {
                    deleteFile(f, true);
                }
            }
        }
        if (isDeleteSelf) {
            file.delete();
        }
    }

    /**
     * Parses the value's text. The String "42" gives 42, but a Double 3.0 becomes "3.0" and fails
     * to parse, so the result is null. A null map also ends in null through the catch.
     */
    public static Integer getInteger(Map map, String key) {
        try {
            Object value = map.get(key);
            if (value != null) {
                return Integer.valueOf(value.toString());
            }
        } catch (Exception ex) {

        }
        return null;
    }

    public static Long getLong(Map map,String key) {
        try {
            Object value = map.get(key);
            if (value != null) {
                return Long.valueOf(value.toString());
            }
        } catch (Exception ex) {

        }
        return null;
    }


    public static String toSafeString(Object value) {
        if (value == null) {
            return "";
        }
        return value.toString();
    }

    public static String getString(Map map, String key) {
        try {
            Object value = map.get(key);
            if (value != null) {
                return value.toString();
            }
        } catch (Exception ex) {

        }
        return null;
    }

    /**
     * A value that is not a Map fails the cast and gives null. Otherwise a new map is built in
     * which each key and value passes through toSafeString, so a null entry value becomes "".
     */
    public static Map<String,String> getStringMap(Map map, String key) {
        try {
            Map possibleMap = (Map) map.get(key);
            if(possibleMap==null)
                return null;
            Map<String,String> filterMap=new HashMap<>();
            for(Object ck:possibleMap.keySet()){
                filterMap.put(toSafeString(ck),toSafeString(possibleMap.get(ck)));
            }
            return filterMap;
        } catch (Exception ex) {
            return null;
        }
    }

    public static boolean isEmpty(String string){
        return string == null || string.isEmpty();
    }

    public static boolean isNotEmpty(String string){
        return !isEmpty(string);
    }

}
