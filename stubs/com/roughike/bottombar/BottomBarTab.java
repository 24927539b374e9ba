// Stand-in for BottomBarTab of roughike's BottomBar (com.roughike:bottom-bar), written for this project
// because the library is not served: one tab, an icon above a title.
package com.roughike.bottombar;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A tab of a BottomBar; its view id is the tab's id. */
public class BottomBarTab extends LinearLayout {

    private static final float INACTIVE_ALPHA = 0.6f;

    BottomBarTab(Context context, int id, int iconResId, CharSequence title) {
        super(context);
        setId(id);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);

        float density = context.getResources().getDisplayMetrics().density;
        if (iconResId != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(iconResId);
            int size = Math.round(24 * density);
            addView(icon, new LayoutParams(size, size));
        }
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        setActive(false);
    }

    void setActive(boolean active) {
        setSelected(active);
        setAlpha(active ? 1f : INACTIVE_ALPHA);
    }
}
