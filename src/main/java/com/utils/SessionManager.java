/*
 * Saves and restores AppConfig.aboutItem as a ten-string JSON array in the "session" preferences
 * file. setAboutLoaded writes it from the current item and isAboutLoaded reads it back, so the
 * array order must be the same in both.
 */
package com.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;

import app.models.AboutItem;

/**
 * What the app keeps between visits in its shared preferences: the last loaded About details.
 */
public class SessionManager {
    private static final String KEY_ABOUT = "about_details";
    private SharedPreferences prefs;

    public SessionManager(Context context) {
        prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    /**
     * Whether details were saved by an earlier load. If so, they are put back into
     * AppConfig.aboutItem, which a new process starts empty.
     */
    public boolean isAboutLoaded() {
        // The null default tells "never saved" apart from any saved value.
        String saved = prefs.getString(KEY_ABOUT, null);
        if (saved == null) {
            return false;
        }
        try {
            JSONArray a = new JSONArray(saved);
            // Indexes 0 to 9 must follow the put order in setAboutLoaded. A shorter or malformed
            // array throws, and the method returns false, leaving aboutItem unchanged.
            AppConfig.aboutItem = new AboutItem(a.getString(0), a.getString(1), a.getString(2),
                    a.getString(3), a.getString(4), a.getString(5), a.getString(6),
                    a.getString(7), a.getString(8), a.getString(9));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Saves the details now in AppConfig.aboutItem. */
    public void setAboutLoaded() {
        AboutItem item = AppConfig.aboutItem;
        JSONArray a = new JSONArray();
        a.put(item.getAppName()).put(item.getAppLogo()).put(item.getAppDescription())
                .put(item.getAppVersion()).put(item.getCompany()).put(item.getContact())
                .put(item.getEmail()).put(item.getWebsite()).put(item.getExtraInfo())
                .put(item.getAdditionalInfo());
        // apply() writes to disk in the background, but reads from these preferences see the new
        // value at once.
        prefs.edit().putString(KEY_ABOUT, a.toString()).apply();
    }
}
