/*
 * Realm-stored missed-class record keyed by a string id, with a date and with both an activity id
 * string and a linked Activity object.
 */
package com.norsavio.online.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class MissedClass extends RealmObject {

    @PrimaryKey
    private String id;
    /**
     * Kept alongside the linked activity; the setters do not keep the two in step, so callers must
     * set both if both are read.
     */
    private String activity_id;
    private Activity activity;
    private Date date;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setId(String id) {
        this.id = id;
    }

    public MissedClass() {}

    public String getId() {
        return id;
    }

    public String getActivity_id() {
        return activity_id;
    }

    public Date getDate() {
        return date;
    }

    public Activity getActivity() {
        return activity;
    }
}
