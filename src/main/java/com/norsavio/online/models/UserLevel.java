/*
 * Realm-stored link, keyed by a string id, between a User and a Level over a start date and an end
 * date; nothing checks that the start comes before the end.
 */
package com.norsavio.online.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class UserLevel extends RealmObject {

    @PrimaryKey
    private String id;

    /**
     * Back-reference to the owning user; setting it does not update User.level, so callers must
     * keep both sides pointing at each other.
     */
    private User user;

    private Level level;

    private Date startdate;

    private Date enddate;

    public void setEnddate(Date enddate) {
        this.enddate = enddate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public void setStartdate(Date startdate) {
        this.startdate = startdate;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getId() {
        return id;
    }

    public User getUser() {
        return user;
    }

    public Level getLevel() {
        return level;
    }

    public Date getStartdate() {
        return startdate;
    }

    public Date getEnddate() {
        return enddate;
    }

}
