/*
 * Wraps one private preferences file named "SharedPreference" with typed getters and putters.
 * Every instance opens the same file, so a value written through one instance is read by
 * MainActivity and Splash through theirs. Each put calls commit, which writes synchronously before
 * returning. The getters give false, 0 or "" when a key is absent.
 */
package com.zaldavan.edunialsrs;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreference {
    private SharedPreferences appSharedPrefs;
    private SharedPreferences.Editor prefsEditor;
    private Context context;

    public SharedPreference(Context context) {
        this.appSharedPrefs = context.getSharedPreferences("SharedPreference", Context.MODE_PRIVATE);
        this.prefsEditor = appSharedPrefs.edit();
    }

    /**
     * Removes every key in the file, including the login flag and base URL, which is how logout
     * sends the next launch back to APIDetailsActivity.
     */
    public void clearallSharedPrefernce() {
        prefsEditor.clear();
        prefsEditor.commit();
    }

    public Boolean getBoolean(String key) {
        return appSharedPrefs.getBoolean(key, false);
    }

    public Integer getIntger(String key) {
        return appSharedPrefs.getInt(key, 0);
    }

    public String getString(String key) {
        return appSharedPrefs.getString(key, "");
    }

    public void putBoolean(String key, Boolean value) {
        prefsEditor.putBoolean(key, value);
        prefsEditor.commit();
    }

    public void putIntger(String key, Integer value) {
        prefsEditor.putInt(key, value);
        prefsEditor.commit();
    }

    public void putString(String key, String value) {
        prefsEditor.putString(key, value);
        prefsEditor.commit();
    }
}
