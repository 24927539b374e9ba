/*
 * Realm-stored level keyed by a string id, with a title, a slug and an integer order; the setters
 * and getters pass values through with no checks.
 */
package com.norsavio.online.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Level extends RealmObject {

    @PrimaryKey
    private String id;
    private String title;
    private String slug;
    /**
     * A primitive int, so an unset order reads as 0 rather than null.
     */
    private int order;

    public void setId(String id) {
        this.id = id;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Level() {}

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSlug() {
        return slug;
    }

    public int getOrder() {
        return order;
    }
}
