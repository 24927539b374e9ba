/*
 * Product tour shown once, after the first login: a pager of ProductTourFragment pages whose last
 * page has the dismiss button that calls endTutorial and opens the home screen.
 */
package com.norsavio.online;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norsavio.online.base.BaseActivity;
import com.norsavio.online.fragments.ProductTourFragment;

public class ProductTourActivity extends BaseActivity {

    /**
     * One layout per page, in order; only the last one has a dismissButton.
     */
    private static final int[] PAGES = {
            R.layout.fragment_product_tour_1,
            R.layout.fragment_product_tour_2,
            R.layout.fragment_product_tour_3
    };

    @BindView(R.id.viewPager)
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_tour);
        ButterKnife.bind(this);

        viewPager.setAdapter(new TourPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT));
    }

    /**
     * Called by the page's dismiss button; login cleared the task before the tour, so home is
     * started as the only screen.
     */
    public void endTutorial() {
        Intent home = new Intent(this, HomeActivity.class);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(home);
    }

    public class TourPagerAdapter extends FragmentPagerAdapter {
        public TourPagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public Fragment getItem(int position) {
            return ProductTourFragment.newInstance(PAGES[position]);
        }

        @Override
        public int getCount() {
            return PAGES.length;
        }
    }
}
