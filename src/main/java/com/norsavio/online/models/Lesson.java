package com.norsavio.online.models;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm-persisted lesson of one class (activity) in one level, keyed by id. itens (sic, the JSON
 * key) holds the lesson items in the order they are done; an item's index is its sequence.
 */
public class Lesson extends RealmObject {

    @PrimaryKey
    private String id;
    private Level level;
    private Activity activity;
    private RealmList<LessonItem> itens;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setItens(RealmList<LessonItem> itens) {
        this.itens = itens;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public Lesson() {}

    public String getId() {
        return id;
    }

    public Level getLevel() {
        return level;
    }

    public Activity getActivity() {
        return activity;
    }

    public RealmList<LessonItem> getItens() {
        return itens;
    }
}
