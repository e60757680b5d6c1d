package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.data.forum.ForumAccount;

/**
 * The user name and password kept for each forum module, for signing in again at the next start.
 * A null value removes the stored one.
 */
public class CredentialStore {
    private final SharedPreferences preferences;

    public CredentialStore(Context context) {
        // One file for every module. Keys carry the module id, e.g. "user_1" and "password_1" for
        // module 1.
        preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
    }

    public String getUserName(ForumAccount account) {
        return preferences.getString("user_" + account.moduleId, null);
    }

    public String getPassword(ForumAccount account) {
        return preferences.getString("password_" + account.moduleId, null);
    }

    public void setUserName(ForumAccount account, String value) {
        // apply() writes to disk later, but getUserName sees the new value at once. Putting null
        // removes the key.
        preferences.edit().putString("user_" + account.moduleId, value).apply();
    }

    public void setPassword(ForumAccount account, String value) {
        preferences.edit().putString("password_" + account.moduleId, value).apply();
    }
}
