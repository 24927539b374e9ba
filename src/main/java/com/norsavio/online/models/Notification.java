/*
 * Realm-stored notification keyed by a string id, with a type, title, message, read flag and
 * creation date; the class constants give two known values for the type field.
 */
package com.norsavio.online.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class Notification extends RealmObject {

    /**
     * Values meant for comparison with the type field; the setter itself accepts any string.
     */
    public static final String TYPE_MESSAGE = "message";
    public static final String TYPE_MISSED_CLASS = "missed-class";

    @PrimaryKey
    private String id;
    private String type;
    private String title;
    private String message;
    /**
     * Primitive, so a new notification reads as unread until set_read(true) is called.
     */
    private boolean is_read;
    private Date created_at;

    public void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void set_read(boolean is_read) {
        this.is_read = is_read;
    }

    public Notification() {}

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public boolean is_read() {
        return is_read;
    }

    public Date getCreated_at() {
        return created_at;
    }

}
