/*
 * Keeps, per site domain, a JSON array of users under that domain's key in the private "user_data"
 * preferences file. Every read parses the whole array with Gson, and saveUser rewrites it with the
 * given user at the front and any older entry of the same username dropped.
 */
package com.weldemex.kuozhi.clean.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weldemex.kuozhi.v3.model.bal.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The users who logged in on one site, newest first, kept in the app's SharedPreferences.
 */
public class UserData {

    private final SharedPreferences mPrefs;
    private final String mDomain;

    public UserData(Context context, String domain) {
        mPrefs = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
        mDomain = domain;
    }

    /**
     * A missing key reads as "[]", so an empty list comes back rather than null.
     */
    private List<User> getUsers() {
        List<User> users = new Gson().fromJson(mPrefs.getString(mDomain, "[]"), new TypeToken<List<User>>() {
        }.getType());
        return users;
    }

    public User getFirstUser() {
        List<User> users = getUsers();
        return users.isEmpty() ? null : users.get(0);
    }

    public String[] getUsernames() {
        List<User> users = getUsers();
        String[] usernames = new String[users.size()];
        for (int i = 0; i < users.size(); i++) {
            usernames[i] = users.get(i).username;
        }
        return usernames;
    }

    /**
     * Example: stored [b, a, c] and saving a gives [a, b, c]; apply() writes asynchronously.
     */
    public void saveUser(User user) {
        List<User> users = new ArrayList<>();
        users.add(user);
        for (User saved : getUsers()) {
            if (!saved.username.equals(user.username)) {
                users.add(saved);
            }
        }
        mPrefs.edit().putString(mDomain, new Gson().toJson(users)).apply();
    }
}
