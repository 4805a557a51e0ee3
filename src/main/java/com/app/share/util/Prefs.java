/*
 * Static helpers over Android SharedPreferences, spread across three kinds of storage. Plain
 * boolean, int and string settings go in the PREF file and are written with commit. Whole objects
 * are stored as Gson JSON in the PREF_TRANSFER file, keyed by id, and written with apply. Lists go
 * in a separate file per key, named PREF plus the key. getDeviceTransferInfoList parses every
 * PREF_TRANSFER entry as a TransferDataHistory, so saveObject into that file should only be given
 * that type.
 */
package com.app.share.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.share.models.TransferDataHistory;
import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Prefs {

    /**
     * Also used as a prefix by saveList and getList: key "recent" gives the file
     * "prefs_share_itrecent".
     */
    public static final String PREF = "prefs_share_it";
    /**
     * Every entry in this file is read back as a TransferDataHistory by getDeviceTransferInfoList.
     */
    public static final String PREF_TRANSFER = "prefs_share_it_transfer";

    public static boolean getBooleanPref(Context mContext, String prefName, boolean default_value) {

        SharedPreferences pref;
        pref = mContext.getSharedPreferences(PREF, Context.MODE_PRIVATE);

        return pref.getBoolean(prefName, default_value);
    }

    public static void setBooleanPref(Context mContext, String prefName, boolean value) {

        SharedPreferences pref;
        SharedPreferences.Editor prefsEditor;

        pref = mContext.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        prefsEditor = pref.edit();
        prefsEditor.putBoolean(prefName, value);
        // commit writes synchronously and returns only once the value is stored, whereas the
        // object methods below use apply and return before the write finishes.
        prefsEditor.commit();
    }

    public static int getIntegerPref(Context mContext, String prefName, int def_value) {

        SharedPreferences pref;
        pref = mContext.getSharedPreferences(PREF, Context.MODE_PRIVATE);

        return pref.getInt(prefName, def_value);
    }

    public static void setIntegerPref(Context mContext, String prefName, int value) {

        SharedPreferences pref;
        SharedPreferences.Editor prefsEditor;

        pref = mContext.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        prefsEditor = pref.edit();
        prefsEditor.putInt(prefName, value);
        prefsEditor.commit();
    }

    public static String getStringPref(Context mContext, String prefName, String def_value) {

        SharedPreferences pref;
        pref = mContext.getSharedPreferences(PREF, Context.MODE_PRIVATE);

        return pref.getString(prefName, def_value);
    }

    /**
     * Same lookup, but against a file chosen by the caller instead of PREF.
     */
    public static String getStringPref(Context mContext, String filename, String prefName, String def_value) {

        SharedPreferences pref;
        pref = mContext.getSharedPreferences(filename, Context.MODE_PRIVATE);

        return pref.getString(prefName, def_value);
    }

    public static void setStringPref(Context mContext, String prefName, String value) {

        SharedPreferences pref;
        SharedPreferences.Editor prefsEditor;

        pref = mContext.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        prefsEditor = pref.edit();
        prefsEditor.putString(prefName, value);
        prefsEditor.commit();
    }

    public static void saveObject(Context context, Object object, String id) {

        SharedPreferences settings = context.getSharedPreferences(PREF_TRANSFER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        try {
            Gson gson = new Gson();
            String stringValue = gson.toJson(object);
            editor.putString(id, stringValue);
            // apply queues the write in the background. If Gson throws while serialising, the
            // exception is printed and nothing is stored.
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void removeObject(Context context, String id) {

        SharedPreferences settings = context.getSharedPreferences(PREF_TRANSFER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        try {
            editor.remove(id);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static <T> T getSavedObject(Context context, String id, Class<T> TClass) {

        T t = null;
        SharedPreferences settings = context.getSharedPreferences(PREF_TRANSFER, Context.MODE_PRIVATE);

        // A missing id returns null without parsing. JSON that fails to parse also ends up
        // returning null, because the exception is caught.
        if (settings.contains(id)) {
            String jsonT = settings.getString(id, null);
            try {
                t = new Gson().fromJson(jsonT, TClass);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return t;
    }

    public static List<TransferDataHistory> getDeviceTransferInfoList(Context context) {

        SharedPreferences settings = context.getSharedPreferences(PREF_TRANSFER, Context.MODE_PRIVATE);
        // The cast assumes every value in this file is a String, as saveObject writes them. A
        // value of another type would fail with ClassCastException in the loop below.
        Map<String, String> stringTMap = (Map<String, String>) settings.getAll();
        // A null map gives a null list and an empty file gives an empty list. Order follows the
        // map's iteration and is not sorted.
        List<TransferDataHistory> histories=(stringTMap == null)? null : new ArrayList<>();
        if(stringTMap!=null){
            for (String tjason : stringTMap.values()) {
                // Unlike getSavedObject, a parse failure here is not caught and escapes the
                // method.
                TransferDataHistory t = new Gson().fromJson(tjason, TransferDataHistory.class);
               histories.add(t);
            }
        }
        return histories;
    }


    /**
     * Serialises the whole list as one JSON string, replacing any list saved earlier under the
     * same key.
     */
    public static <T> void saveList(Context context, String key, List<T> arrayList) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREF + key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(arrayList);
        editor.putString(key, json);
        editor.apply();
    }

    public static <T> List<T> getList(Context context, String key, Class<T> clazz) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREF + key, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = sharedPrefs.getString(key, null);
        // Without the element class, Gson would build the elements as generic maps instead of
        // instances of clazz.
        Type type = new ListParameterizeType(clazz);
        // If nothing is stored for the key, json is null and Gson returns null rather than an
        // empty list.
        return gson.fromJson(json, type);
    }

    /**
     * Key names for values in the PREF file.
     */
    public interface SETTINGS {
        String PREF_PASSWORD_RECOVERY_ENABLE = "PREF_PASSWORD_RECOVERY_ENABLE";
        String PREF_SAVE_PASSWORD = "PREF_SAVE_PASSWORD";
        String PREF_SHOW_PASSWORD = "PREF_SHOW_PASSWORD";
        String PREF_SECURITY_QUESTION = "PREF_SECURITY_QUESTION";
        String PREF_SECURITY_ANSWER = "PREF_SECURITY_ANSWER";
        String TO_SHOW_DATA_DIALOG = "TO_SHOW_DATA_DIALOG";
    }

    public interface TransferData {
        String DEVICE_INFO = "TransferData_deviceInfo";
    }

    // ArrayList<type> for Gson, built from a runtime element class
    private static class ListParameterizeType implements ParameterizedType {
        /**
         * Runtime element class, reported as the list's single type argument.
         */
        private Type type;

        private ListParameterizeType(Type type) {
            this.type = type;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[] {type};
        }

        @Override
        public Type getRawType() {
            // Makes Gson create an ArrayList for the result.
            return ArrayList.class;
        }

        @Override
        public Type getOwnerType() {
            // Null because the list type is not nested in another type.
            return null;
        }
    }
}
