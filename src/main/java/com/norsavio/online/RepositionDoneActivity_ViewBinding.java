/*
 * Connects RepositionDoneActivity's label fields to the views of its layout and clears them again
 * on unbind. The constructor that takes only the activity searches from the window's decor view.
 * The two-argument form lets any root view be searched.
 */
package com.norsavio.online;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RepositionDoneActivity_ViewBinding implements Unbinder {
    private RepositionDoneActivity target;

    public RepositionDoneActivity_ViewBinding(RepositionDoneActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Each lookup is a required one: ButterKnife throws if the id is absent from the searched
     * views or the view is not a TextView, and it names the field in the message.
     */
    public RepositionDoneActivity_ViewBinding(RepositionDoneActivity target, View source) {
        this.target = target;

        target.mLabelClass = Utils.findRequiredViewAsType(source, R.id.repo_done_class, "field 'mLabelClass'", TextView.class);
        target.mLabelDate = Utils.findRequiredViewAsType(source, R.id.repo_done_date, "field 'mLabelDate'", TextView.class);
        target.mLabelTime = Utils.findRequiredViewAsType(source, R.id.repo_done_time, "field 'mLabelTime'", TextView.class);
        target.mLabelClassroom = Utils.findRequiredViewAsType(source, R.id.repo_done_classroom, "field 'mLabelClassroom'", TextView.class);
        target.mLabelLocation = Utils.findRequiredViewAsType(source, R.id.repo_done_location, "field 'mLabelLocation'", TextView.class);
        target.mLabelTitleClassroom = Utils.findRequiredViewAsType(source, R.id.repo_done_classroom_title, "field 'mLabelTitleClassroom'", TextView.class);
        target.mLabelTitleLocation = Utils.findRequiredViewAsType(source, R.id.repo_done_location_title, "field 'mLabelTitleLocation'", TextView.class);
        target.mButton = Utils.findRequiredViewAsType(source, R.id.dashboard_button, "field 'mButton'", TextView.class);
    }

    @Override
    public void unbind() {
        RepositionDoneActivity target = this.target;
        // target is cleared before the fields, so a second unbind finds it null and throws; each
        // binding can be released only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLabelClass = null;
        target.mLabelDate = null;
        target.mLabelTime = null;
        target.mLabelClassroom = null;
        target.mLabelLocation = null;
        target.mLabelTitleClassroom = null;
        target.mLabelTitleLocation = null;
        target.mButton = null;
    }
}
