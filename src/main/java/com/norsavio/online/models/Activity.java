package com.norsavio.online.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm-persisted class of the course (not an Android Activity), keyed by id; the id is what the
 * screens show as the class name and module names the calendar tab it belongs to.
 */
public class Activity extends RealmObject {

    @PrimaryKey
    private String id;
    private String module;

    public void setId(String id) {
        this.id = id;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public Activity() {}

    public String getId() {
        return id;
    }

    public String getModule() {
        return module;
    }
}
