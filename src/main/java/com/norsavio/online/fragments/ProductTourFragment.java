/*
 * Shows one page of the product tour, and the page layout is chosen for each instance by the
 * resource id that newInstance stores. onCreateView inflates that layout and, only when it holds a
 * dismissButton view, wires that view to end the tour in the host activity.
 */
package com.norsavio.online.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.norsavio.online.ProductTourActivity;
import com.norsavio.online.R;

public class ProductTourFragment extends Fragment {

    static final String LAYOUT_ID = "layoutid";

    public static ProductTourFragment newInstance(int layoutResId) {
        ProductTourFragment productTourFragment = new ProductTourFragment();

        Bundle args = new Bundle();
        args.putInt(LAYOUT_ID, layoutResId);

        productTourFragment.setArguments(args);

        return productTourFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Without a stored id the default -1 reaches inflate, which is not a valid resource id, so
        // instances must come from newInstance. The cast also requires the layout's root to be a
        // ViewGroup.
        final ViewGroup base = (ViewGroup) inflater.inflate(getArguments().getInt(LAYOUT_ID, -1), container, false);

        // Listen to button clicks and end tour if it exists
        View dismissbutton = base.findViewById(R.id.dismissButton);
        if (dismissbutton != null) {
            base.findViewById(R.id.dismissButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Parent must be a ProductTourActivity
                    ((ProductTourActivity) getActivity()).endTutorial();
                }
            });
        }

        return base;
    }

}
