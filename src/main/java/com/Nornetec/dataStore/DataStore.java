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
        DATA_PAth = fileName;
        dataStore = null;
    }

    public static DataStore getInstance(Context context) {
        if (dataStore == null) {
            dataStore = new DataStore(context);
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
        DataConstant.loadImage = this.getBooleanData(DataConstant.LOAD_IMAGE, true);
    }

    public String getStringData(String def) {
        return getStringData(def, "");
    }

    public String getStringData(String def, String dataNone) {
        return sharedPreferences.getString(def, dataNone);
    }

    public void saveStringData(String def, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(def, value);
        editor.commit();
    }

    public boolean getBooleanData(String def, boolean dataNone) {
        return sharedPreferences.getBoolean(def, dataNone);
    }

    public void saveBooleanData(String def, boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(def, value);
        editor.commit();
    }

    public void saveObject(String key, Object objects) {
        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();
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
            e.printStackTrace();
        }
    }

    public Object getObjectData(String key, Class c) {
        Object obj = null;
        try {
            String data = sharedPreferences.getString(key, "");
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
