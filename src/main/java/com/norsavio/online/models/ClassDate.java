package com.norsavio.online.models;

import io.realm.RealmObject;

import java.util.Date;

/**
 * Realm-persisted date of an upcoming class. No primary key: the whole table is deleted and
 * created again from each download. activity is the class id as a plain string, so it can be
 * sorted on.
 */
public class ClassDate extends RealmObject {

    private Date date;
    private String activity;

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public ClassDate() {}

    public Date getDate() {
        return date;
    }

    public String getActivity() {
        return activity;
    }
}
