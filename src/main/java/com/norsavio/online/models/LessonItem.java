package com.norsavio.online.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm-persisted step of a lesson, keyed by id. object_type tells what object holds: a video
 * ("dpp-video", "laguage-video", "roadmap-video") or an exercise list ("laguage-exercise-list",
 * "dpp-exercise-list"); state is the user's progress on it, null until the server has one.
 */
public class LessonItem extends RealmObject {

    @PrimaryKey
    private String id;
    private String object_type;
    private LessonItemObject object;
    private LessonItemUser state;

    public void setId(String id) {
        this.id = id;
    }

    public void setObject(LessonItemObject object) {
        this.object = object;
    }

    public void setObject_type(String object_type) {
        this.object_type = object_type;
    }

    public void setState(LessonItemUser state) {
        this.state = state;
    }

    public LessonItem() {}

    public String getId() {
        return id;
    }

    public String getObject_type() {
        return object_type;
    }

    public LessonItemObject getObject() {
        return object;
    }

    public LessonItemUser getState() {
        return state;
    }

    /**
     * An item without a state is not complete.
     */
    public boolean isComplete() {
        return getState() != null && getState().isComplete();
    }

    public boolean isVideo() {
        return getObject_type() != null && getObject_type().endsWith("-video");
    }

    public boolean isExerciseList() {
        return getObject_type() != null && getObject_type().endsWith("-exercise-list");
    }
}
