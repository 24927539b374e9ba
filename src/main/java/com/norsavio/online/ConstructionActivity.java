/*
 * Shows a placeholder screen with a toolbar and a close button. The close button and the back key
 * both route through onBackPressed, which opens HomeActivity as the root of a new task instead of
 * returning to the previous screen.
 */
package com.norsavio.online;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norsavio.online.base.BaseActivity;

public class ConstructionActivity extends BaseActivity
        implements View.OnClickListener {

    @BindView(R.id.toolbar) View toolbarView;
    @BindView(com.norsavio.online.release.R.id.closeButton) ImageButton closeButton;

    // region * * * * * LIFECYCLE METHODS * * * * *

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_construction);

        // Binding must follow setContentView, because the fields are looked up in the layout it
        // inflates; before this call toolbarView and closeButton are null.
        ButterKnife.bind(this);

        applyToolbarHeight(toolbarView, -1);
        closeButton.setOnClickListener(this);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is handled (repeat count 0), so holding the key does not
        // start HomeActivity repeatedly; returning true consumes the event.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        Intent upIntent = new Intent(this, HomeActivity.class);
        // CLEAR_TASK with NEW_TASK empties the current task, so this activity and everything
        // beneath it are dropped without a finish() call, and HomeActivity becomes the only
        // screen.
        upIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(upIntent);
    }

    // endregion

    // region * * * * * OnClickListener * * * * *

    @Override
    public void onClick(View v) {
        if (v.getId() == com.norsavio.online.release.R.id.closeButton) onBackPressed();
    }

    // endregion

}
