package com.norsavio.online.models;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm-persisted content of a lesson item, keyed by id. A video item uses video_url,
 * texttrack_url (subtitles, may be null), vimeo_id (key of the saved playback position) and
 * topics; an exercise list uses exercise_list and the score, corrects and wrongs of its last
 * scoring.
 */
public class LessonItemObject extends RealmObject {

    private static final String TOPICS_SEPARATOR = ";";

    @PrimaryKey
    private String id;
    /**
     * Primitive fields, so an item never scored reads 0.
     */
    private float score;
    private int corrects;
    private int wrongs;
    private RealmList<Exercise> exercise_list;
    private String video_url;
    private String texttrack_url;
    private String vimeo_id;
    // What the video teaches: one string, labels separated by ';', e.g. "Greetings;Numbers".
    private String topics;

    public void setCorrects(int corrects) {
        this.corrects = corrects;
    }

    public void setExercise_list(RealmList<Exercise> exercise_list) {
        this.exercise_list = exercise_list;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public void setTexttrack_url(String texttrack_url) {
        this.texttrack_url = texttrack_url;
    }

    public void setTopics(String topics) {
        this.topics = topics;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public void setVimeo_id(String vimeo_id) {
        this.vimeo_id = vimeo_id;
    }

    public void setWrongs(int wrongs) {
        this.wrongs = wrongs;
    }

    public LessonItemObject() {}

    public String getId() {
        return id;
    }

    public float getScore() {
        return score;
    }

    public int getCorrects() {
        return corrects;
    }

    public int getWrongs() {
        return wrongs;
    }

    public RealmList<Exercise> getExercise_list() {
        return exercise_list;
    }

    public String getVideo_url() {
        return video_url;
    }

    public String getTexttrack_url() {
        return texttrack_url;
    }

    public String getVimeo_id() {
        return vimeo_id;
    }

    public String getTopics() {
        return topics;
    }

    /**
     * The topics split into labels, each trimmed; no topics gives an empty array.
     */
    public String[] topicsLabels() {
        if (getTopics() == null || getTopics().trim().isEmpty()) {
            return new String[0];
        }
        String[] labels = getTopics().split(TOPICS_SEPARATOR);
        for (int i = 0; i < labels.length; i++) {
            labels[i] = labels[i].trim();
        }
        return labels;
    }

    /**
     * Index of the first exercise not answered yet, or -1 when every exercise has an answer (or
     * there are none).
     */
    public int currentPendingExercise() {
        if (getExercise_list() != null) {
            for (int i = 0; i < getExercise_list().size(); i++) {
                if (getExercise_list().get(i).getCurrent_response() == null) {
                    return i;
                }
            }
        }
        return -1;
    }
}
