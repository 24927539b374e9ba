/*
 * Realm-stored teacher record keyed by a string id, holding a name, a float score and an image URL
 * string, each set and read through plain accessors.
 */
package com.norsavio.online.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Teacher extends RealmObject {

    @PrimaryKey
    private String id;

    private String name;

    /**
     * Kept as a float exactly as passed to setScore; no range or rounding is applied here.
     */
    private float score;

    private String image_url;

    public void setId(String id) {
        this.id = id;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public float getScore() {
        return score;
    }

    public String getImage_url() {
        return image_url;
    }

}
