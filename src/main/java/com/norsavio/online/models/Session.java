/*
 * Realm-stored pairing of an auth key string with its User; it declares no primary key, so nothing
 * here stops two sessions from holding the same key.
 */
package com.norsavio.online.models;

import io.realm.RealmObject;

public class Session extends RealmObject {

    private String auth_key;
    private User user;

    public void setAuth_key(String auth_key) {
        this.auth_key = auth_key;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getAuth_key() {
        return auth_key;
    }

}
