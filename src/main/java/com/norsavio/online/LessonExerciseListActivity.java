/*
 * Steps through a lesson item's exercises one per page in a non-swipeable pager, with a single
 * check button that moves through states. The button is disabled until the current exercise
 * reports an answer, then checks it, then turns into "continue" once a result comes back. Header
 * progress marks are restored for exercises already answered, and the pager opens at the first
 * pending one. After the last exercise the done screen opens with a forced score refresh.
 */
package com.norsavio.online;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norsavio.online.base.BaseLessonActivity;
import com.norsavio.online.fragments.ExerciseFragment;
import com.norsavio.online.fragments.LessonHeaderExerciseFragment;
import com.norsavio.online.models.Exercise;
import com.norsavio.online.ui.DisabledSwipeViewPager;
import com.norsavio.online.ui.ExerciseView;
import com.norsavio.online.util.MPagerAdapter;
import com.norsavio.online.util.RestUtil;

public class LessonExerciseListActivity extends BaseLessonActivity implements View.OnClickListener, ExerciseView.ExerciseEvents {
    private static final String TAG = "LessonExerciseListActivity";

    /**
     * Per-page state driving the check button; both flags reset on every page change and on redo.
     */
    private boolean isCurrentAnswered = false;
    private boolean isCurrentChecked = false;

    LessonHeaderExerciseFragment headerFragment;

    private SectionsPagerAdapter mSectionsPagerAdapter;

    @BindView(R.id.container)
    DisabledSwipeViewPager mViewPager;

    @BindView(R.id.checkButton)
    Button checkButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_exercise_list);

        ButterKnife.bind(this);

        headerFragment = (LessonHeaderExerciseFragment) getSupportFragmentManager().findFragmentById(R.id.header);
        applyToolbarHeight(findViewById(R.id.header), ViewGroup.LayoutParams.MATCH_PARENT);


        checkButton.setEnabled(false);
        checkButton.setText(R.string.check_button);
        checkButton.setOnClickListener(this);

        // With this behaviour only the visible page's fragment is resumed.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                isCurrentAnswered = false;
                isCurrentChecked = false;
                checkButton.setEnabled(false);
                checkButton.setText(R.string.check_button);
                headerFragment.setProgress(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        headerFragment.setText(getTitleByItem(this.mItem));

        // The adapter reads its count from `mItem`, so it is refreshed once the item is available.
        mSectionsPagerAdapter.notifyDataSetChanged();

        headerFragment.setProgressStepSize(mItem.getObject().getExercise_list().size());

        // Progress marks are restored only for the leading run of answered exercises; the first
        // exercise without a response ends the loop, so answers after a gap are not shown.
        int index = 0;
        for (Exercise item: mItem.getObject().getExercise_list()) {
            if (item.getCurrent_response() != null) {
                headerFragment.addProgressAnswer(index, item.getCurrent_response().isCorrect());
                index++;
            } else {
                break;
            }
        }

        // A negative result from `currentPendingExercise` is clamped to the first page, for
        // example -1 becomes 0.
        int position = Math.max(mItem.getObject().currentPendingExercise(), 0);
        mViewPager.setCurrentItem(position);
    }

    /**
     * Advances one page, or on the last page (index `getCount() - 1`) opens the done screen for
     * the same lesson and sequence with `CLEAN_CACHE_ARG` set, so the newly recorded answers are
     * scored from the server.
     */
    public void next() {
        if (mViewPager.getCurrentItem() < (mSectionsPagerAdapter.getCount() - 1)) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
        } else {
            Bundle args = new Bundle();
            args.putString("ID_LESSON", mLesson.getId());
            args.putInt("ITEM_SEQUENCE", mSequence);
            args.putBoolean(LessonExerciseDoneActivity.CLEAN_CACHE_ARG, true);

            Intent intent = new Intent(LessonExerciseListActivity.this, LessonExerciseDoneActivity.class);
            intent.putExtras(args);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // Offline, a toast appears in every state, so neither checking nor continuing happens
        // without network.
        if (v.getId() == R.id.checkButton) {
            if (RestUtil.isNetworkAvailable()) {
                if ((isCurrentAnswered) && (!isCurrentChecked)) {
                    // The button is disabled while a check is pending; `onChecked` enables it
                    // again.
                    checkButton.setEnabled(false);
                    ExerciseFragment fragment = (ExerciseFragment) mSectionsPagerAdapter.getFragment(mViewPager.getCurrentItem());
                    fragment.checkAnswer();
                } else if ((isCurrentAnswered) && (isCurrentChecked)) {
                    next();
                }
            } else {
                Toast.makeText(this, getString(R.string.lesson_continue_offline_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onAnswered() {
        isCurrentAnswered = true;
        checkButton.setEnabled(true);
    }

    @Override
    public void onChecked(String option, boolean isCorrect, String explanation) {
        isCurrentChecked = true;
        checkButton.setEnabled(true);
        checkButton.setText(R.string.continue_button);
        // The current page index is used as the exercise index in the header progress.
        headerFragment.addProgressAnswer(mViewPager.getCurrentItem(), isCorrect);
    }

    @Override
    public void onContinue() {
        next();
    }

    @Override
    public void onRedo() {
        isCurrentAnswered = false;
        isCurrentChecked = false;
        checkButton.setEnabled(false);
        checkButton.setText(R.string.check_button);
    }

    /**
     * Creates one `ExerciseFragment` per exercise of the lesson item and makes this activity its
     * event listener.
     */
    public class SectionsPagerAdapter extends MPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public Fragment getItem(int position) {
            Exercise item = mItem.getObject().getExercise_list().get(position);
            // Marks the final page, for example position 4 in a list of 5.
            boolean isLast = position == (mItem.getObject().getExercise_list().size() - 1);
            ExerciseFragment fragment = ExerciseFragment.newInstance(mItem.getId(), item.getId(), position, isLast);
            fragment.setOnExerciseEvents(LessonExerciseListActivity.this);
            return fragment;
        }

        @Override
        public int getCount() {
            // Reports no pages when `mItem` is null.
            if (mItem != null) {
                return mItem.getObject().getExercise_list().size();
            } else {
                return 0;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are 1-based, so position 0 is "Exercise 1".
            return "Exercise " + (position + 1);
        }
    }
}
