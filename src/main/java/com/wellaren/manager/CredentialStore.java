/*
 * Persists each module's user name and password in private shared preferences, keyed by module id,
 * e.g. "userName_1" and "password_1" for module 1. Getters return null when nothing is stored.
 * Setters commit synchronously, so a written value can be read as soon as the call returns.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.data.model.ForumModuleSettings;

/** Keeps the user name and password of each forum module across launches. */
public class CredentialStore {
    private final SharedPreferences preferences;

    public CredentialStore(Context context) {
        preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
    }

    public String getUserName(ForumModuleSettings module) {
        return preferences.getString("userName_" + module.id, null);
    }

    public String getPassword(ForumModuleSettings module) {
        return preferences.getString("password_" + module.id, null);
    }

    public void setUserName(ForumModuleSettings module, String userName) {
        // Storing null removes the key, so a later getUserName returns null.
        preferences.edit().putString("userName_" + module.id, userName).commit();
    }

    public void setPassword(ForumModuleSettings module, String password) {
        preferences.edit().putString("password_" + module.id, password).commit();
    }
}
