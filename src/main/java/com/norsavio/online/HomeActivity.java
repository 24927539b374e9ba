/*
 * Shows the four main sections in a ViewPager driven by a bottom tab bar, and keeps the pager page
 * and the selected tab in step in both directions. onCreate also shows a rating prompt that
 * appears only once, tags Firebase Analytics and Crashlytics with the current user, and starts
 * RegisterDeviceTokenService when the user's token has not been sent. Two SharedPreferences
 * helpers store the flag that keeps the prompt from showing again. State saving is turned off both
 * on the pager view and in its adapter, so sections start fresh instead of being restored.
 */
package com.norsavio.online;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;
import com.norsavio.online.base.BaseActivity;
import com.norsavio.online.fragments.HomeCalendarFragment;
import com.norsavio.online.fragments.HomeDashboardFragment;
import com.norsavio.online.fragments.HomeProfileFragment;
import com.norsavio.online.fragments.VideoLibraryLevelFragment;
import com.norsavio.online.services.RegisterDeviceTokenService;

public class HomeActivity extends BaseActivity {

    private static final String TAG = "HomeActivity";

    private SectionsPagerAdapter mSectionsPagerAdapter;

    @BindView(R.id.container)
    ViewPager mViewPager;

    @BindView(R.id.bottomBar)
    BottomBar bottomBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);

        // Returns at once on every call after the first.
        showRateDialog(HomeActivity.this);

        // Pads the root view by the status bar height so content starts below the status bar.
        findViewById(R.id.activity_home).setPadding(0, getStatusBarHeight(), 0, 0);

        // With this behavior only the visible section reaches the resumed state; neighbouring
        // fragments stay started.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Turns off the pager's own saved state; the adapter's saveState returning null does the
        // same for the fragments.
        mViewPager.setSaveEnabled(false);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the bottom bar on the tab for the page swiped to.
                bottomBar.selectTabAtPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        resetTabsBackground();

        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(int tabId) {

                // Clears every tab's highlight before the chosen one gets the selected background,
                // so only one tab looks selected.
                resetTabsBackground();

                HomeActivity.this.bottomBar.getTabWithId(tabId).setBackgroundResource(R.drawable.selected_tab_background);
                HomeActivity.this.bottomBar.getTabWithId(tabId).setPadding(0, 20, 0, 0);

                // Tab ids map to pager positions 0 to 3 in the same order as
                // SectionsPagerAdapter.getItem; an unknown id leaves the page unchanged.
                if (tabId == R.id.tab_dashboard) {
                    mViewPager.setCurrentItem(0);
                } else if (tabId == R.id.tab_calendar) {
                    mViewPager.setCurrentItem(1);
                } else if (tabId == R.id.tab_video) {
                    mViewPager.setCurrentItem(2);
                } else if (tabId == R.id.tab_profile) {
                    mViewPager.setCurrentItem(3);
                }
            }
        });

        //Firebase Analytics settings
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Analytics gets the numeric user id as text, while Crashlytics is keyed by the e-mail.
        mFirebaseAnalytics.setUserId(Integer.toString(getCurrentUser().getId()));
        mFirebaseAnalytics.setUserProperty("email", getCurrentUser().getEmail());
        FirebaseCrashlytics.getInstance().setUserId(getCurrentUser().getEmail());

        // Registration is tried on each creation while token_sent is false; from Android 8 the
        // service is started in the foreground.
        if (!getCurrentUser().isToken_sent()){
            Intent intent = new Intent(this, RegisterDeviceTokenService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }

    }

    public void showRateDialog(final Context context) {
        // The flag is saved before the dialog shows, so the prompt appears at most once however it
        // is answered or dismissed.
        if(getBoolean("HIDE_RATE_ALERT")) return;

        saveBoolean("HIDE_RATE_ALERT", true);

        new AlertDialog.Builder(context)
                .setTitle("Curtindo o NumberOne?")
                .setMessage("Poderia avaliar nosso aplicativo na loja?")
                .setPositiveButton("Avaliar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (context != null) {
                            // Uses the store-app link when the Play Store package is installed;
                            // getPackageInfo throws NameNotFoundException otherwise, and the web
                            // link is used instead. Either link gets this app's package name
                            // appended.
                            String url = "market://details?id=";
                            try {
                                context.getPackageManager().getPackageInfo("com.android.vending", 0);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                                url = "https://play.google.com/store/apps/details?id=";
                            }
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url + context.getPackageName())));
                        }
                    }
                })
                .setNegativeButton("Cancelar", null)
                .show();
    }

    public void saveBoolean(String key, boolean flag) {
        // Both helpers open the preferences file by the same name, exactly as written, so the
        // names must stay identical for a saved flag to be read back.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(" SHARED_PREFERENCES_NAME ", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, flag);
        editor.apply();
    }

    public boolean getBoolean(String key) {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(" SHARED_PREFERENCES_NAME ", MODE_PRIVATE);
        // A key never saved reads as false.
        return prefs.getBoolean(key, false);
    }

    public void resetTabsBackground() {

        // Gives each tab the unselected look: the primary colour and 20 px of top padding.
        for (int i = 0; i < bottomBar.getTabCount(); i++)
        {
            bottomBar.getTabAtPosition(i).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            bottomBar.getTabAtPosition(i).setPadding(0, 20, 0, 0);
        }


    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm, int behavior){
            super(fm, behavior);
        }

        /**
         * Exceptions thrown while restoring are printed and dropped, so a bad saved state does not
         * stop the screen from opening.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) { //not a nice hack
            try {
                super.restoreState(state, loader);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the adapter keeps nothing for later restoration.
            return null;
        }

        @Override
        public Fragment getItem(int position) {

            // Positions must match getCount and the tab order in onTabSelected; any other position
            // gives null.
            switch(position){
                case 0: {
                    return HomeDashboardFragment.newInstance();
                }

                case 1: {
                    return HomeCalendarFragment.newInstance();
                }

                case 2: {
                    return VideoLibraryLevelFragment.newInstance();
                }

                case 3: {
                    return HomeProfileFragment.newInstance();
                }
            }
            return null;
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Titles follow the same position order as getItem.
            switch(position){
                case 0: {
                    return "Dashboard";
                }

                case 1: {
                    return "Calendar";
                }

                case 2: {
                    return "Video Library";
                }

                case 3: {
                    return "Profile";
                }
            }
            return null;
        }
    }
}
