/*
 * Stores app settings and small values in the application's default SharedPreferences, through one
 * shared instance created on first use. Each setter writes through the single editor made in the
 * constructor and calls commit at once, so the value is saved synchronously before the setter
 * returns. Getters read straight from the preferences and fall back to a default. Some keys are
 * public so callers can use them with the generic add and get methods; the others are reached only
 * through dedicated methods.
 */
package com.alvetor.basestarter.bl;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alvetor.basestarter.BaseApp;

public class PrefManager {
    private static final String IS_ONBOARD_ENABLED = "IS_ONBOARD_ENABLED";
    public static final String GDRIVE_ACCOUNT_NAME = "GDRIVE_ACCOUNT_NAME";
    public static final String SETTINGS_WIFI = "SETTINGS_WIFI";

    public static final String DROPBOX_TOKEN = "DROPBOX_TOKEN";

    private static final String IS_PURCHASE_FAILED = "IS_PURCHASE_FAILED";
    private static final String PURCHASE_USERNAME = "PURCHASE_USERNAME";

    public static final String DOCUMENT_FORMAT = "DOCUMENT_FORMAT";
    public static final String MOBILE_BUNDLE_TOKEN = "MOBILE_BUNDLE_TOKEN";
    private static final String IS_INITIAL_DATA_LOADED = "IS_INITIAL_DATA_LOADED";
    public static final String PASSWORD = "PASSWORD";
    public static final String USERNAME = "USERNAME";
    private static final String CLOUD_STORAGE = "CLOUD_STORAGE";

    private static PrefManager mInstance;

    protected SharedPreferences sharedPreferences;
    protected SharedPreferences.Editor editor;


    protected PrefManager() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BaseApp.getContext());
        editor = sharedPreferences.edit();
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards, so
     * BaseApp.getContext() must already return a context by then.
     */
    public static PrefManager getInstance() {
        if (mInstance == null) {
            mInstance = new PrefManager();
        }
        return mInstance;
    }

    /**
     * Picks the put method by runtime type: Boolean, String, Integer, Float and Long values are
     * stored. Any other type, including null, matches no branch, so only the commit runs and
     * nothing new is written for that key.
     */
    public void addToPreferences(String key, Object value) {
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        }
        editor.commit();
    }

    public boolean getBooleanFromPreferences(String key, boolean defaultvalue) {
        return sharedPreferences.getBoolean(key, defaultvalue);
    }

    public String getStringFromPreferences(String key, String defaultvalue) {
        return sharedPreferences.getString(key, defaultvalue);
    }

    public int getIntegerFromPreferences(String key, int defaultvalue) {
        return sharedPreferences.getInt(key, defaultvalue);
    }

    public float getFloatFromPreferences(String key, float defaultvalue) {
        return sharedPreferences.getFloat(key, defaultvalue);
    }

    public long getLongFromPreferences(String key, long defaultvalue) {
        return sharedPreferences.getLong(key, defaultvalue);
    }

    public void disableOnboard() {
        editor.putBoolean(IS_ONBOARD_ENABLED, false);
        editor.commit();
    }

    public boolean isOnboardEnabled() {
        // Defaults to true, so onboarding counts as enabled until disableOnboard has stored false.
        return sharedPreferences.getBoolean(IS_ONBOARD_ENABLED, true);
    }

    public void setCloudStorage(int type) {
        editor.putInt(CLOUD_STORAGE, type);
        editor.commit();
    }

    public int getCloudStorage() {
        // Returns 0 when no storage type has been saved yet.
        return sharedPreferences.getInt(CLOUD_STORAGE, 0);
    }

    /**
     * Change token for mobile bundle.
     *
     * @param token The new token for mobile bundle.
     */
    public void setToken(String token) {
        editor.putString(MOBILE_BUNDLE_TOKEN, token);
        editor.commit();
    }

    /**
     * Change token for Dropbox.
     *
     * @param token The new token for Dropbox.
     */
    public void setDropboxToken(String token) {
        editor.putString(DROPBOX_TOKEN, token);
        editor.commit();
    }

    public void setGoogleAccountName(String account_name) {
        editor.putString(GDRIVE_ACCOUNT_NAME, account_name);
        editor.commit();
    }

    /**
     * Change the document format.
     *
     * @param format The new document format.
     */
    public void setDocumentFormat(String format) {
        editor.putString(DOCUMENT_FORMAT, format);
        editor.commit();
    }

    public String getDocumentFormat() {
        // Falls back to "rtf" when no format has been saved.
        return sharedPreferences.getString(DOCUMENT_FORMAT, "rtf");
    }

    /**
     * The caller picks the key, so each sync target keeps its own timestamp; 0 means no sync has
     * been recorded under that key.
     */
    public long getLastSync(String key) {
        return sharedPreferences.getLong(key, 0);
    }

    public void setLastSync(String key) {
        // Stores the current wall-clock time in milliseconds since the epoch.
        editor.putLong(key, System.currentTimeMillis());
        editor.commit();
    }

    public void deleteUsernameAndPassword() {
        // Putting null for a key removes that entry, so getPassword and getUsername return their
        // null defaults afterwards.
        editor.putString(PASSWORD, null);
        editor.putString(USERNAME, null);
        editor.commit();
    }

    public String getPassword() {
        return sharedPreferences.getString(PASSWORD, null);
    }

    public String getUsername() {
        return sharedPreferences.getString(USERNAME, null);
    }

    /**
     * Saves the flag together with the user it belongs to, so isFailedPurchase can tell whose
     * purchase failed.
     */
    public void setFailedPurchase(boolean failed,String username) {
        editor.putBoolean(IS_PURCHASE_FAILED, failed);
        editor.putString(PURCHASE_USERNAME,username);
        editor.commit();
    }

    public boolean isFailedPurchase(String username) {
        // Both conditions must hold: the name saved with the flag must equal username exactly
        // (case-sensitive), and the flag must be true. With nothing saved, the flag defaults to
        // false, so the result is false.
        return username.equals(sharedPreferences.getString(PURCHASE_USERNAME, ""))&&sharedPreferences.getBoolean(IS_PURCHASE_FAILED, false);
    }
}
