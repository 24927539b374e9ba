/*
 * Realm-stored make-up class record keyed by a string id, tying a missed class and an activity, by
 * their id strings, to a classroom, a type string and a date.
 */
package com.norsavio.online.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class Reposition extends RealmObject {

    @PrimaryKey
    private String id;
    private String activity_id;
    /**
     * Refers to a MissedClass by its id string rather than by a link, so reading the missed class
     * takes a separate query.
     */
    private String missed_class_id;
    private String classroom_id;
    /**
     * The classroom name is stored next to its id, so it can be shown without a lookup but does
     * not follow later changes to the classroom.
     */
    private String classroom_name;
    private String type;
    private Date date;

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }

    public void setClassroom_id(String classroom_id) {
        this.classroom_id = classroom_id;
    }

    public void setClassroom_name(String classroom_name) {
        this.classroom_name = classroom_name;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMissed_class_id(String missed_class_id) {
        this.missed_class_id = missed_class_id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Reposition() {}

    public String getId() {
        return id;
    }

    public String getActivity_id() {
        return activity_id;
    }

    public String getMissed_class_id() {
        return missed_class_id;
    }

    public String getClassroom_id() {
        return classroom_id;
    }

    public String getClassroom_name() {
        return classroom_name;
    }

    public String getType() {
        return type;
    }

    public Date getDate() {
        return date;
    }
}
