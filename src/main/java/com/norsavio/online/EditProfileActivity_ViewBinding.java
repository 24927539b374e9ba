package com.norsavio.online;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Copies the thirteen views into the activity's annotated fields; every one is required, so a
 * layout without any of them fails on bind.
 */
public class EditProfileActivity_ViewBinding implements Unbinder {

    private EditProfileActivity target;

    public EditProfileActivity_ViewBinding(EditProfileActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public EditProfileActivity_ViewBinding(EditProfileActivity target, View source) {
        this.target = target;

        target.toolbarView = Utils.findRequiredView(source, R.id.toolbar, "field 'toolbarView'");
        target.closeButton = Utils.findRequiredViewAsType(source, com.norsavio.online.release.R.id.closeButton, "field 'closeButton'", ImageButton.class);
        target.profileProgress = Utils.findRequiredViewAsType(source, R.id.profile_progress, "field 'profileProgress'", ProgressBar.class);
        target.profileForm = Utils.findRequiredView(source, R.id.profile_form, "field 'profileForm'");
        target.avatarImage = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatarImage'", ImageView.class);
        target.avatarButton = Utils.findRequiredViewAsType(source, R.id.avatarButton, "field 'avatarButton'", Button.class);
        target.firstnameText = Utils.findRequiredViewAsType(source, R.id.firstname, "field 'firstnameText'", EditText.class);
        target.lastnameText = Utils.findRequiredViewAsType(source, R.id.lastname, "field 'lastnameText'", EditText.class);
        target.genderFemale = Utils.findRequiredViewAsType(source, R.id.genderFemale, "field 'genderFemale'", RadioButton.class);
        target.genderMale = Utils.findRequiredViewAsType(source, R.id.genderMale, "field 'genderMale'", RadioButton.class);
        target.birthdateText = Utils.findRequiredViewAsType(source, R.id.birthdate, "field 'birthdateText'", TextView.class);
        target.saveButton = Utils.findRequiredViewAsType(source, R.id.saveButton, "field 'saveButton'", Button.class);
        target.editPasswordButton = Utils.findRequiredViewAsType(source, R.id.editPasswordButton, "field 'editPasswordButton'", Button.class);
    }

    @Override
    public void unbind() {
        EditProfileActivity target = this.target;
        // A second unbind throws rather than silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbarView = null;
        target.closeButton = null;
        target.profileProgress = null;
        target.profileForm = null;
        target.avatarImage = null;
        target.avatarButton = null;
        target.firstnameText = null;
        target.lastnameText = null;
        target.genderFemale = null;
        target.genderMale = null;
        target.birthdateText = null;
        target.saveButton = null;
        target.editPasswordButton = null;
    }

}
