package com.norsavio.online.events;

/**
 * Posted when the server has checked an answer. result is whether the answer was correct; error
 * is true when the check failed, and then result is false.
 */
public class CheckExerciseResultEvent {

    public String lesson_item_id;
    public String exercise_id;
    public String answer_id;
    public boolean result;
    public boolean error;

    public CheckExerciseResultEvent(String lesson_item_id, String exercise_id, String answer_id, boolean result, boolean error) {
        this.lesson_item_id = lesson_item_id;
        this.exercise_id = exercise_id;
        this.answer_id = answer_id;
        this.result = result;
        this.error = error;
    }
}
