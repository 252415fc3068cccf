/*
 * Wraps one SharedPreferences file behind a process-wide instance. Strings and booleans are read
 * and written directly, and whole objects are stored as Gson JSON passed through AESEncryptUtil.
 * getInstance must run before any read or write, because it opens the static preferences file that
 * every instance method uses. setStoreFileName only takes effect at the next getInstance call.
 */
package com.Nornetec.dataStore;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

public class DataStore {
    private Context context;
    private static SharedPreferences sharedPreferences;
    private static DataStore dataStore;
    private static String DATA_PAth = "nornetec_data";

    public static void init(String key) {
        AESEncryptUtil.setKey(key);
    }

    public static void setStoreFileName(String fileName) {
        // Clearing the instance makes the next getInstance reopen preferences under the new name;
        // until then the old file stays in use.
        DATA_PAth = fileName;
        dataStore = null;
    }

    public static DataStore getInstance(Context context) {
        if (dataStore == null) {
            dataStore = new DataStore(context);
            // The file is opened only when the instance is first created, so later calls with
            // another Context reuse both the instance and the file.
            sharedPreferences = context.getSharedPreferences(
                    DATA_PAth, Context.MODE_PRIVATE);
        }
        return dataStore;
    }

    protected DataStore(Context context) {
        this.context = context;
    }

    public void clearCache() {

    }

    public void initData() {
        // Copies the stored image flag into DataConstant, keeping true when none has been saved.
        DataConstant.loadImage = this.getBooleanData(DataConstant.LOAD_IMAGE, true);
    }

    public String getStringData(String key) {
        return getStringData(key, "");
    }

    public String getStringData(String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }

    public void saveStringData(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public boolean getBooleanData(String key, boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }

    public void saveBooleanData(String key, boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void saveObject(String key, Object objects) {
        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // A null object is stored as an empty string, which getObjectData reads back as null.
            if (objects == null) {
                editor.putString(key, "");
                editor.commit();
            } else {
                String json = new Gson().toJson(objects);
                if (!TextUtils.isEmpty(json)) {
                    editor.putString(key, AESEncryptUtil.encryptThreeDESECB(context, json));
                } else {
                    editor.putString(key, "");
                }
                editor.commit();
            }
        } catch (Exception e) {
            // Failures are only printed, so the value stored before this call stays in place.
            e.printStackTrace();
        }
    }

    public Object getObjectData(String key, Class c) {
        Object obj = null;
        try {
            String data = sharedPreferences.getString(key, "");
            // Missing keys and stored empty strings skip decoding and fall through to return null.
            if (!TextUtils.isEmpty(data)) {
                data = AESEncryptUtil.decryptThreeDESECB(context, data);
            }
            if (!TextUtils.isEmpty(data)) {
                Gson gson = new Gson();
                obj = gson.fromJson(data, c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }
}
