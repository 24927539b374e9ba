/*
 * Holds one exercise as a Realm row: the question, its optional media, the answer options as an
 * ordered Realm list, and the user's current response. A null current_response is what marks the
 * exercise as pending. LessonItemObject.currentPendingExercise walks its exercise list and returns
 * the first exercise whose response is null.
 */
package com.norsavio.online.models;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm-persisted exercise of a lesson item's list, keyed by id. content (HTML), image_url and
 * audio_url are optional; current_response is the user's stored answer, null while unanswered.
 */
public class Exercise extends RealmObject {

    @PrimaryKey
    private String id;
    private String question;
    private String content;
    private String image_url;
    private String audio_url;
    /**
     * Answers are linked rows keyed by their own id, not embedded copies; the list keeps the order
     * the options are shown in.
     */
    private RealmList<Answer> answers;
    /**
     * Setting a Response removes this exercise from the pending set that currentPendingExercise
     * scans; setting it back to null makes it pending again.
     */
    private Response current_response;

    public void setAnswers(RealmList<Answer> answers) {
        this.answers = answers;
    }

    public void setAudio_url(String audio_url) {
        this.audio_url = audio_url;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCurrent_response(Response current_response) {
        this.current_response = current_response;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public Exercise() {}

    public String getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public String getContent() {
        return content;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getAudio_url() {
        return audio_url;
    }

    public RealmList<Answer> getAnswers() {
        return answers;
    }

    public Response getCurrent_response() {
        return current_response;
    }
}
