/*
 * Stores a classroom as a Realm row with a plain name column; id is the primary key, so there is
 * at most one row per id.
 */
package com.norsavio.online.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm-persisted classroom of a user, keyed by id.
 */
public class Classroom extends RealmObject {

    @PrimaryKey
    private String id;
    private String name;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Classroom() {}

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
