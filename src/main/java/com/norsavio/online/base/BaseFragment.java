package com.norsavio.online.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.norsavio.online.models.User;

import io.realm.Realm;

import retrofit2.Retrofit;

/**
 * Base of the app's fragments. They are hosted by a BaseActivity, whose Realm, REST access, user
 * and helpers they use.
 */
public class BaseFragment extends Fragment {

    /**
     * True between onStart and onStop.
     */
    private boolean showing = false;

    public BaseFragment() {
    }

    @Override
    public void onStart() {
        super.onStart();
        showing = true;
    }

    @Override
    public void onStop() {
        showing = false;
        super.onStop();
    }

    private BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    /**
     * The host activity's Realm: the main thread's default Realm, open while the fragment is
     * attached.
     */
    public Realm getRealm() {
        return getBaseActivity().getRealm();
    }

    public Retrofit getRetrofit() {
        return getBaseActivity().getRetrofit();
    }

    public User getCurrentUser() {
        return getBaseActivity().getCurrentUser();
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * The fragments with a toolbar are pages of HomeActivity, whose content already starts below
     * the status bar, so unlike BaseActivity no status bar padding is added. height is the
     * toolbar's height in pixels; -1 keeps the height it has.
     */
    public void applyToolbarHeight(View toolbar, int height) {
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        if (height > 0 && params != null) {
            params.height = height;
            toolbar.setLayoutParams(params);
        }
    }

    public void setFailedType(View errorContainer, BaseActivity.FAILED_TYPE type) {
        getBaseActivity().setFailedType(errorContainer, type);
    }

    public void setListViewHeightBasedOnChildren(ListView listView) {
        getBaseActivity().setListViewHeightBasedOnChildren(listView);
    }
}
