package com.norsavio.online.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norsavio.online.R;
import com.norsavio.online.models.Session;
import com.norsavio.online.models.User;
import com.norsavio.online.util.RestUtil;

import io.realm.Realm;

import retrofit2.Retrofit;

/**
 * Base of the app's screens: the main thread's Realm for the screen's lifetime, the REST access,
 * the logged-in user, and helpers for the toolbar, the error panel and lists.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Why loading failed: no network, or any other error.
     */
    public enum FAILED_TYPE {
        ERROR,
        OFFLINE
    }

    /**
     * The main thread's default Realm, open from onCreate to onDestroy. Realm.getDefaultInstance()
     * on the main thread gives this same Realm, so objects read here can be changed in a
     * transaction begun there.
     */
    protected Realm realm;

    /**
     * True between onStart and onStop.
     */
    private boolean showing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Opened before super.onCreate, so fragments restored there can already use it.
        realm = Realm.getDefaultInstance();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        showing = true;
    }

    @Override
    protected void onStop() {
        showing = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    public Realm getRealm() {
        return realm;
    }

    public Retrofit getRetrofit() {
        return RestUtil.getRetrofit(this);
    }

    /**
     * The user of the stored Session, or null when no one is logged in.
     */
    public User getCurrentUser() {
        Session session = getRealm().where(Session.class).findFirst();
        return session != null ? session.getUser() : null;
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Height of the status bar in pixels, 0 when the system does not tell it.
     */
    public int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * The app's screens draw under the status bar, so a toolbar at the top gets the status bar's
     * height as extra top padding and, when its height is fixed, that much more height. height is
     * the toolbar's own height in pixels; -1 keeps the height it has.
     */
    public void applyToolbarHeight(View toolbar, int height) {
        int statusBarHeight = getStatusBarHeight();

        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        if (params != null) {
            int toolbarHeight = height > 0 ? height : params.height;
            // MATCH_PARENT and WRAP_CONTENT are negative and grow with the padding by themselves.
            if (toolbarHeight > 0) {
                params.height = toolbarHeight + statusBarHeight;
                toolbar.setLayoutParams(params);
            }
        }

        toolbar.setPadding(toolbar.getPaddingLeft(), toolbar.getPaddingTop() + statusBarHeight,
                toolbar.getPaddingRight(), toolbar.getPaddingBottom());
    }

    /**
     * Fills the error panel (layout include_error) for the kind of failure before it is shown.
     */
    public void setFailedType(View errorContainer, FAILED_TYPE type) {
        TextView titleView = errorContainer.findViewById(R.id.errorTitle);
        TextView messageView = errorContainer.findViewById(R.id.errorMessage);
        ImageView iconView = errorContainer.findViewById(R.id.errorIcon);

        if (type == FAILED_TYPE.OFFLINE) {
            titleView.setText(R.string.error_offline_title);
            messageView.setText(R.string.error_offline_message);
            iconView.setImageResource(R.mipmap.icon_computer_disabled);
        } else {
            titleView.setText(R.string.error_loading_data_title);
            messageView.setText(R.string.error_loading_data_message);
            iconView.setImageResource(R.mipmap.icon_check_error);
        }
    }

    /**
     * Makes a list inside a scroll view as tall as all its rows, so it shows them all instead of
     * scrolling on its own. Call it after the adapter is set.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }

        // Before layout the list has no width yet; the screen width then bounds the rows.
        int width = listView.getWidth() > 0 ? listView.getWidth() : getResources().getDisplayMetrics().widthPixels;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, listView);
            row.measure(widthSpec, heightSpec);
            totalHeight += row.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
}
