/*
 * Inflates the lane layout and binds its title text and activity list. Nothing fills them here, so
 * anything that sets the title or the list's adapter must do so after onCreateView has run.
 */
package com.norsavio.online.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norsavio.online.R;

/**
 * One lane of the activities page: a title over a list of activities.
 */
public class ActivitiesLaneFragment extends Fragment {

    @BindView(R.id.titleView)
    TextView titleView;

    @BindView(R.id.listView)
    RecyclerView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activities_lane, container, false);
        // Binding has to follow inflation, because it looks both views up in the inflated tree;
        // until then both fields are null.
        ButterKnife.bind(this, view);

        return view;
    }
}
