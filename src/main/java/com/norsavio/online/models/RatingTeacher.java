/*
 * Realm-stored teacher rating keyed by a string id, linking one Teacher to a list of chosen
 * RatingTeacherOption entries and carrying a reference string.
 */
package com.norsavio.online.models;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class RatingTeacher extends RealmObject {

    @PrimaryKey
    private String id;
    private Teacher teacher;
    /**
     * A RealmList, so the chosen options are held as links to RatingTeacherOption records rather
     * than as copies inside this record.
     */
    private RealmList<RatingTeacherOption> ratingOption;
    private String reference;

    public void setId(String id) {
        this.id = id;
    }

    public void setTeacher(Teacher teacher) {
        this.teacher = teacher;
    }

    public void setRatingOption(RealmList<RatingTeacherOption> options) {
        this.ratingOption = options;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public RatingTeacher() {}

    public String getId() {
        return id;
    }
    public String getReference() {
        return reference;
    }

    public Teacher getTeacher() {
        return teacher;
    }

    public RealmList<RatingTeacherOption> getRatingOption() {
        return ratingOption;
    }
}
