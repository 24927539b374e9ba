package com.norsavio.online.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norsavio.online.LessonActivity;
import com.norsavio.online.R;
import com.norsavio.online.adapters.LearningTrailAdapter;
import com.norsavio.online.base.BaseFragment;
import com.norsavio.online.models.LearningTrail;

import io.realm.RealmResults;

/**
 * Shows the learning-trail entries of one module and level, ordered by date, and highlights the
 * entry whose id matches the next class id.
 */
public class LessonListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private static final String ARG_MODULE_ID = "module_id";
    private static final String ARG_NEXT_CLASS_ID = "next_class_id";
    private static final String ARG_LEVEL_ID = "level_id";

    /**
     * Filled from the arguments in onCreate; when no arguments are set all three stay null.
     */
    String mModuleId;
    String mNextClassId;
    String mLevelId;

    @BindView(R.id.lessonsList)
    ListView listView;

    RealmResults<LearningTrail> calendarList;
    LearningTrailAdapter mAdapter;

    public LessonListFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param moduleId Module ID.
     * @param nextClassId nextClass ID.
     * @return A new instance of fragment LessonListFragment.
     */
    public static LessonListFragment newInstance(String moduleId, String nextClassId) {
        LessonListFragment fragment = new LessonListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MODULE_ID, moduleId);
        args.putString(ARG_NEXT_CLASS_ID, nextClassId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param moduleId Module ID.
     * @param nextClassId nextClass ID.
     * @param levelId level ID.
     * @return A new instance of fragment LessonListFragment.
     */
    public static LessonListFragment newInstance(String moduleId, String nextClassId, String levelId) {
        // The two-argument factory leaves the level id unset; onCreate then takes the user's
        // level, as the calendar does when no other level is chosen.
        LessonListFragment fragment = new LessonListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MODULE_ID, moduleId);
        args.putString(ARG_NEXT_CLASS_ID, nextClassId);
        args.putString(ARG_LEVEL_ID, levelId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mModuleId = getArguments().getString(ARG_MODULE_ID);
            mNextClassId = getArguments().getString(ARG_NEXT_CLASS_ID);
            mLevelId = getArguments().getString(ARG_LEVEL_ID);
            if (mLevelId == null && getCurrentUser().getLevel() != null) {
                mLevelId = getCurrentUser().getLevel().getLevel().getId();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home_calendar_learning_trail, container, false);
        ButterKnife.bind(this, v);

        listView.setOnItemClickListener(this);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The query is rebuilt on every resume, so the list reflects the current Realm contents
        // each time the fragment comes back.
        calendarList = getRealm().where(LearningTrail.class)
                .equalTo("activity.module", mModuleId)
                .equalTo("level.id", mLevelId)
                .findAll()
                .sort("date");

        // A new adapter is made each resume rather than reused, and it replaces the previous one
        // on the list.
        mAdapter = new LearningTrailAdapter(getActivity());
        mAdapter.setData(calendarList);

        listView.setAdapter(mAdapter);
        listView.invalidate();
        mAdapter.notifyDataSetChanged();


        // The position counter follows the iteration order of the sorted results, which matches
        // the adapter's row order; for example a match at the third entry checks row 2. Without a
        // match, no row is checked.
        int position = 0;
        // Check the next class
        for (LearningTrail learningTrail : calendarList) {
            // getId() is the receiver, so every entry needs a non-null id; a null mNextClassId
            // just never matches.
            if (learningTrail.getId().equals(mNextClassId)) {
                listView.setItemChecked(position, true);
                break;
            }
            position++;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The clicked row index maps straight to calendarList because the adapter was given this
        // same result set.
        LearningTrail learningTrail = calendarList.get(position);

        Bundle extras = new Bundle();
        // Each entry needs a non-null activity and level here, or opening the lesson throws.
        extras.putString("ID_ACTIVITY", learningTrail.getActivity().getId());
        extras.putString("ID_LEVEL", learningTrail.getLevel().getId());

        Intent intent = new Intent(getContext(), LessonActivity.class);
        intent.putExtras(extras);

        startActivity(intent);
    }

}
