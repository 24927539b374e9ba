/*
 * Shows the home activities page. onCreateView binds the views, applies the toolbar height through
 * the base fragment and hides the reload and close buttons inside the error container. onStart
 * then always shows the page with the progress bar and error container hidden.
 */
package com.norsavio.online.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norsavio.online.R;
import com.norsavio.online.base.BaseFragment;

public class HomeActivitiesFragment extends BaseFragment {

    @BindView(R.id.page)
    View page;

    @BindView(R.id.toolbar)
    View toolbar;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    /**
     * The error container and its reload button use ids from the com.norsavio.online.release R
     * class, while the other views use com.norsavio.online.R.
     */
    @BindView(com.norsavio.online.release.R.id.error_container)
    View errorContainer;

    @BindView(R.id.container)
    View containerView;

    /**
     * Found by hand inside the error container in onCreateView rather than bound by ButterKnife,
     * and hidden right away.
     */
    Button reloadButton;
    ImageButton closeButton;

    public static HomeActivitiesFragment newInstance() {
        return new HomeActivitiesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home_activities, container, false);
        ButterKnife.bind(this, view);

        applyToolbarHeight(toolbar, -1);

        reloadButton = errorContainer.findViewById(com.norsavio.online.release.R.id.reloadErrorButton);
        reloadButton.setVisibility(View.GONE);

        closeButton = errorContainer.findViewById(R.id.closeErrorButton);
        closeButton.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reset on every start, so coming back to the fragment shows the page rather than a
        // loading or error state.
        progressBar.setVisibility(View.GONE);
        page.setVisibility(View.VISIBLE);
        errorContainer.setVisibility(View.GONE);
    }
}
