/*
 * Video lesson header holding only a title and a close button that opens HomeActivity. setText
 * writes to a bound view and must follow onCreateView.
 */
package com.norsavio.online.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norsavio.online.HomeActivity;
import com.norsavio.online.release.R;

public class LessonHeaderVideoFragment extends Fragment implements View.OnClickListener {

    @BindView(com.norsavio.online.R.id.title)
    TextView titleView;
    @BindView(R.id.closeButton)
    ImageButton closeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.norsavio.online.R.layout.fragment_lesson_header_video, container, false);
        ButterKnife.bind(this, view);

        // Set after binding, when closeButton is no longer null.
        closeButton.setOnClickListener(this);

        return view;
    }

    public void setText(String text) {
        titleView.setText(text);
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(getActivity(), HomeActivity.class));
    }
}
