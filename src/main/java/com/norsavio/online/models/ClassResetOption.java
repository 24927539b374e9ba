package com.norsavio.online.models;

import android.content.Context;

/**
 * One way of making up a missed class, as offered on the frequency screen; not stored. The title
 * and description come from the string resources class_reset_option_[id]_title and
 * class_reset_option_[id]_description.
 */
public class ClassResetOption {

    private String id;
    private String title;
    private String description;

    public ClassResetOption(String id, Context context) {
        this.id = id;
        this.title = getString(context, "class_reset_option_" + id + "_title");
        this.description = getString(context, "class_reset_option_" + id + "_description");
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * An id with no matching string resource gives null.
     */
    private static String getString(Context context, String name) {
        int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return resId != 0 ? context.getString(resId) : null;
    }
}
