/*
 * Sets ConstructionActivity's toolbarView and closeButton fields from views found under a root
 * view, and clears them again on unbind. The one-argument constructor searches the activity
 * window's decor view.
 */
package com.norsavio.online;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ConstructionActivity_ViewBinding implements Unbinder {

    private ConstructionActivity target;

    public ConstructionActivity_ViewBinding(ConstructionActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ConstructionActivity_ViewBinding(ConstructionActivity target, View source) {
        this.target = target;

        // The required-view lookups fail with an exception naming the field if the id is absent,
        // and the second lookup also casts to ImageButton.
        target.toolbarView = Utils.findRequiredView(source, R.id.toolbar, "field 'toolbarView'");
        target.closeButton = Utils.findRequiredViewAsType(source, com.norsavio.online.release.R.id.closeButton, "field 'closeButton'", ImageButton.class);
    }

    @Override
    public void unbind() {
        ConstructionActivity target = this.target;
        // Target is nulled on the first unbind, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbarView = null;
        target.closeButton = null;
    }

}
