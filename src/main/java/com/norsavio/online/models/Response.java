/*
 * Realm-stored answer to an exercise keyed by a string id, linking a lesson item user record, an
 * exercise and a chosen answer by id strings, with correct and redone flags stored as ints.
 */
package com.norsavio.online.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Response extends RealmObject {

    @PrimaryKey
    private String id;
    /**
     * Matches a LessonItemUser id by value; no link object is stored.
     */
    private String lesson_item_user_id;
    private String exercise_id;
    private String answer_id;
    /**
     * Int flags; isCorrect treats only 1 as true, and an unset value is 0.
     */
    private int is_correct;
    private int is_redone;


    public void setAnswer_id(String answer_id) {
        this.answer_id = answer_id;
    }

    public void setExercise_id(String exercise_id) {
        this.exercise_id = exercise_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIs_correct(int is_correct) {
        this.is_correct = is_correct;
    }

    public void setIs_redone(int is_redone) {
        this.is_redone = is_redone;
    }

    public void setLesson_item_user_id(String lesson_item_user_id) {
        this.lesson_item_user_id = lesson_item_user_id;
    }

    public Response() {}

    public String getId() {
        return id;
    }

    public String getLesson_item_user_id() {
        return lesson_item_user_id;
    }

    public String getExercise_id() {
        return exercise_id;
    }

    public String getAnswer_id() {
        return answer_id;
    }

    public int getIs_correct() {
        return is_correct;
    }

    public int getIs_redone() {
        return is_redone;
    }

    /**
     * Any value other than 1, such as 2 or -1, counts as incorrect.
     */
    public boolean isCorrect() {
        return is_correct == 1;
    }
}
