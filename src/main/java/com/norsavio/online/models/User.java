/*
 * Realm-stored user keyed by an int id, linking to the user's level, profile, teacher and
 * classroom records and holding account flags and a notification count. Besides plain accessors,
 * it builds display names from the linked profile and falls back to the username when the profile
 * names are missing.
 */
package com.norsavio.online.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class User extends RealmObject {

    /**
     * Int primary key, so an unset id stays 0, and a second object also left at 0 would clash with
     * the first on the primary key.
     */
    @PrimaryKey
    private int id;

    private String username;

    private String email;

    private String type;

    private UserLevel level;

    private Profile profile;

    private Teacher teacher;

    private Classroom classroom;

    private int notifications_count;

    private boolean token_sent;

    private String code;

    public void setClassroom(Classroom classroom) {
        this.classroom = classroom;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLevel(UserLevel level) {
        this.level = level;
    }

    public void setNotifications_count(int notifications_count) {
        this.notifications_count = notifications_count;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public void setTeacher(Teacher teacher) {
        this.teacher = teacher;
    }

    public void setToken_sent(boolean token_sent) {
        this.token_sent = token_sent;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getType() {
        return type;
    }

    public UserLevel getLevel() {
        return level;
    }

    public Profile getProfile() {
        return profile;
    }

    public Teacher getTeacher() {
        return teacher;
    }

    public Classroom getClassroom() {
        return classroom;
    }

    public int getNotifications_count() {
        return notifications_count;
    }

    public boolean isToken_sent() {
        return token_sent;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns the profile's first name, or the username when that name is null; the profile itself
     * must be linked, because getProfile() is dereferenced without a null check.
     */
    public String getFirstname() {
        String name = getProfile().getName();
        if (name == null) {
            return getUsername();
        }
        else
            return name;
    }

    /**
     * Needs both profile names: name "Ana" with lastname "Lima" gives "Ana Lima", but a null
     * lastname falls back to the username even when name is set.
     */
    public String getFullname() {
        String name = getProfile().getName();
        String lastname = getProfile().getLastname();
        if (name == null || lastname == null)
            return getUsername();
        else
            return name + " " + lastname;
    }

}
