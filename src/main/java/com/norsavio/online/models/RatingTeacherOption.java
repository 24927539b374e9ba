/*
 * Realm-stored rating option keyed by a string id, with an option label and a description;
 * RatingTeacher holds a list of these.
 */
package com.norsavio.online.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class RatingTeacherOption extends RealmObject {

    @PrimaryKey
    private String id;
    private String option;
    private String description;

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOption(String option) {
        this.option = option;
    }

    /**
     * Realm needs a public no-argument constructor to create instances when reading.
     */
    public RatingTeacherOption() {}

    public String getId() {
        return id;
    }

    public String getOption() {
        return option;
    }

    public String getDescription() {
        return description;
    }

}
