/*
 * Sets EditPasswordActivity's eight view fields from views found under a root view, and nulls them
 * again on unbind. Each lookup fails with an exception naming the field if its id is absent from
 * the layout, and the typed lookups also cast to the declared widget class. Fields the activity
 * declares as plain View use the untyped lookup. Unbind clears the stored target first, so it can
 * be called once.
 */
package com.norsavio.online;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class EditPasswordActivity_ViewBinding implements Unbinder {

    private EditPasswordActivity target;

    public EditPasswordActivity_ViewBinding(EditPasswordActivity target) {
        // With no root given, the activity window's decor view is searched, which covers the whole
        // content layout.
        this(target, target.getWindow().getDecorView());
    }

    public EditPasswordActivity_ViewBinding(EditPasswordActivity target, View source) {
        this.target = target;

        // The order of these lookups does not matter; any one missing id stops binding with an
        // exception.
        target.toolbarView = Utils.findRequiredView(source, R.id.toolbar, "field 'toolbarView'");
        target.closeButton = Utils.findRequiredViewAsType(source, com.norsavio.online.release.R.id.closeButton, "field 'closeButton'", ImageButton.class);
        target.passwordProgress = Utils.findRequiredViewAsType(source, R.id.password_progress, "field 'passwordProgress'", ProgressBar.class);
        target.passwordForm = Utils.findRequiredView(source, R.id.password_form, "field 'passwordForm'");
        target.saveButton = Utils.findRequiredViewAsType(source, R.id.saveButton, "field 'saveButton'", Button.class);
        target.currentPassword = Utils.findRequiredViewAsType(source, R.id.currentPassword, "field 'currentPassword'", EditText.class);
        target.newPassword = Utils.findRequiredViewAsType(source, R.id.newPassword, "field 'newPassword'", EditText.class);
        target.repeatPassword = Utils.findRequiredViewAsType(source, R.id.repeatPassword, "field 'repeatPassword'", EditText.class);
    }

    @Override
    public void unbind() {
        EditPasswordActivity target = this.target;
        // A second unbind throws because target was nulled on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields releases the views, so the activity must not touch them after unbind.
        target.toolbarView = null;
        target.closeButton = null;
        target.passwordProgress = null;
        target.passwordForm = null;
        target.saveButton = null;
        target.currentPassword = null;
        target.newPassword = null;
        target.repeatPassword = null;
    }

}
