/*
 * Realm-stored record keyed by a string id, holding a nullable completion flag and a nullable
 * rate.
 */
package com.norsavio.online.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class LessonItemUser extends RealmObject {

    @PrimaryKey
    private String id;
    private Integer is_completed;
    private Integer rate;

    public void setId(String id) {
        this.id = id;
    }

    public void setIs_completed(Integer is_completed) {
        this.is_completed = is_completed;
    }

    public void setRate(Integer rate) {
        this.rate = rate;
    }

    public LessonItemUser() {}

    public String getId() {
        return id;
    }

    public Integer getIs_completed() {
        return is_completed;
    }

    public Integer getRate() {
        return rate;
    }


    /**
     * Only a flag of exactly 1 counts; the null check must come first, since comparing a null
     * Integer with 1 unboxes it and throws.
     */
    boolean isComplete() {
        return is_completed != null && is_completed == 1;
    }
}
