/*
 * Keeps a login flag, a language, first-run and preference-set flags and a stored image height in
 * one private SharedPreferences file. Each setter writes one key and commits it at once, and each
 * getter reads it back with a default when the key is absent. Because the file is looked up by
 * name, every SessionManager sees the same values, whichever Context built it.
 */
package com.zaltevik.adarshmitr.library;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public class SessionManager {

    private static final String PREF_NAME = "AdarshMitrLogin";
    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_FIRST_RUN = "firstRun";
    private static final String KEY_PREF_SET = "prefSet";
    private static final String KEY_IV_HEIGHT = "ivHeight";

    private final SharedPreferences pref;
    private final SharedPreferences.Editor editor;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // One editor is shared by all setters, and each commit writes synchronously on the calling
        // thread.
        editor = pref.edit();
    }

    public void setLogin(boolean isLoggedIn) {
        editor.putBoolean(KEY_IS_LOGGED_IN, isLoggedIn).commit();
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(KEY_IS_LOGGED_IN, false);
    }

    public void logoutUser() {
        setLogin(false);
    }

    public void setLanguage(String language) {
        editor.putString(KEY_LANGUAGE, language).commit();
    }

    public String getLanguage() {
        return pref.getString(KEY_LANGUAGE, Locale.US.toString());
    }

    /**
     * Only ever stores false, so once called, isFirstRun returns false and nothing here sets it
     * back to true.
     */
    public void setFirstRun() {
        editor.putBoolean(KEY_FIRST_RUN, false).commit();
    }

    public boolean isFirstRun() {
        return pref.getBoolean(KEY_FIRST_RUN, true);
    }

    public void setPrefSet(boolean prefSet) {
        editor.putBoolean(KEY_PREF_SET, prefSet).commit();
    }

    public boolean getPrefSet() {
        return pref.getBoolean(KEY_PREF_SET, false);
    }

    public void setIvH(int height) {
        editor.putInt(KEY_IV_HEIGHT, height).commit();
    }

    public int getIvH() {
        return pref.getInt(KEY_IV_HEIGHT, 0);
    }
}
