/*
 * Records, as a Realm row keyed by id, that a level has a given class on a date. Activity and
 * level are links to their own rows rather than copies of their ids.
 */
package com.norsavio.online.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * Realm-persisted calendar entry keyed by id: the class (activity) a level has on a date.
 */
public class LearningTrail extends RealmObject {

    @PrimaryKey
    private String id;
    private Activity activity;
    private Level level;
    /**
     * A java.util.Date column, so it holds an instant rather than a calendar day.
     */
    private Date date;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public LearningTrail() {}

    public String getId() {
        return id;
    }

    public Activity getActivity() {
        return activity;
    }

    public Level getLevel() {
        return level;
    }

    public Date getDate() {
        return date;
    }
}
