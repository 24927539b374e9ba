/*
 * Realm-stored upcoming-class record keyed by a string id, pointing to an activity and a level by
 * id strings rather than by linked objects, plus a date.
 */
package com.norsavio.online.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class NextClass extends RealmObject {

    @PrimaryKey
    private String id;
    private String activity_id;
    /**
     * Stored as a plain id, so finding the Level needs a separate lookup by this value.
     */
    private String level_id;
    private Date date;

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLevel_id(String level_id) {
        this.level_id = level_id;
    }

    public NextClass() {}

    public String getId() {
        return id;
    }

    public String getActivity_id() {
        return activity_id;
    }

    public String getLevel_id() {
        return level_id;
    }

    public Date getDate() {
        return date;
    }
}
