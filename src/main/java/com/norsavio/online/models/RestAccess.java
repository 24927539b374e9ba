/*
 * Realm-stored marker pairing a string id, which is its primary key, with the Date of the last
 * access; both fields are plain get/set pairs with no checks.
 */
package com.norsavio.online.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class RestAccess extends RealmObject {

    @PrimaryKey
    private String id;

    private Date last;

    public void setId(String id) {
        this.id = id;
    }
    public String getId() { return id; }

    public void setLast(Date last) {
        this.last = last;
    }
    public Date getLast() {
        return last;
    }
}
