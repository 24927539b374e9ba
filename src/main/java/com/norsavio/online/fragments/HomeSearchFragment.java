/*
 * Shows a static search page under a toolbar, with the same progress, page and error views as the
 * profile screen but no load behind them. Both error buttons are hidden, and every onStart shows
 * the page with the spinner and error hidden.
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

import com.norsavio.online.base.BaseFragment;
import com.norsavio.online.release.R;

public class HomeSearchFragment extends BaseFragment {

    public static HomeSearchFragment newInstance() {
        return new HomeSearchFragment();
    }

    @BindView(com.norsavio.online.R.id.page)
    View page;
    @BindView(com.norsavio.online.R.id.toolbar)
    View toolbar;
    @BindView(com.norsavio.online.R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.error_container)
    View errorContainer;
    Button reloadButton;
    ImageButton closeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.norsavio.online.R.layout.fragment_home_search, container, false);
        ButterKnife.bind(this, view);
        applyToolbarHeight(toolbar, -1);

        // Hidden because this fragment has no load to retry.
        reloadButton = errorContainer.findViewById(R.id.reloadErrorButton);
        reloadButton.setVisibility(View.GONE);
        closeButton = errorContainer.findViewById(com.norsavio.online.R.id.closeErrorButton);
        closeButton.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on each start, so any state left from an earlier visit is reset to the plain page.
        progressBar.setVisibility(View.GONE);
        page.setVisibility(View.VISIBLE);
        errorContainer.setVisibility(View.GONE);
    }
}
