package com.norsavio.online.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm-persisted answer option of an exercise, keyed by id; is_correct is an int flag where only
 * 1 marks the right option.
 */
public class Answer extends RealmObject {

    @PrimaryKey
    private String id;
    private String description;
    /**
     * Primitive int flag, so an unset value reads as 0 (wrong).
     */
    private int is_correct;

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIs_correct(int is_correct) {
        this.is_correct = is_correct;
    }

    public Answer() {}

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public int getIs_correct() {
        return is_correct;
    }
}
