/*
 * Shows a full-screen translucent dialog with a rating bar for one item. As soon as a rating is
 * set, it hands the item id and the whole-star rating to RateVideoService, closes itself and tells
 * an optional listener to continue. The item id travels in the arguments bundle from newInstance
 * and is read back in onCreate, so it survives re-creation of the fragment. The listener is held
 * only in a field, so it is lost if the system re-creates the fragment.
 */
package com.norsavio.online.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norsavio.online.R;
import com.norsavio.online.services.RateVideoService;

public class EvaluateVideoDialogFragment extends DialogFragment implements RatingBar.OnRatingBarChangeListener {
    private static final String TAG = "EvaluateVideoDialog";

    /**
     * Receives onContinue after a rating has been sent; when null, nothing is notified.
     */
    private DialogEvents mListener;

    private static final String ARG_ITEM_ID = "arg_item_id";
    /**
     * Read from the arguments in onCreate; stays null if the fragment was created without
     * arguments.
     */
    private String mItemId;

    @BindView(R.id.ratingBar)
    RatingBar ratingBar;

    public EvaluateVideoDialogFragment() {
    }

    public static EvaluateVideoDialogFragment newInstance(String itemId) {
        EvaluateVideoDialogFragment fragment = new EvaluateVideoDialogFragment();

        Bundle args = new Bundle();
        args.putString(ARG_ITEM_ID, itemId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mItemId = getArguments().getString(ARG_ITEM_ID);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.fragment_evaluate_video, null);
        ButterKnife.bind(this, view);

        Drawable d = new ColorDrawable(Color.BLACK);
        // Alpha runs from 0 to 255, so 120 gives a black backdrop at about 47% opacity behind the
        // dialog content.
        d.setAlpha(120);
        dialog.getWindow().setBackgroundDrawable(d);

        dialog.getWindow().setContentView(view);
        // The returned attributes object is changed directly to stretch the dialog window over the
        // whole screen.
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        ratingBar.setOnRatingBarChangeListener(this);

        // Layers 0 and 1 of the progress drawable are tinted pale grey and layer 2 the accent
        // colour. The cast requires the progress drawable to be a LayerDrawable with at least
        // three layers, or these lines throw.
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(0).setColorFilter(getResources().getColor(R.color.colorPaleGrey), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(getResources().getColor(R.color.colorPaleGrey), PorterDuff.Mode.SRC_ATOP);

        return dialog;
    }

    /**
     * Runs for every rating change, whether or not it came from the user, because fromUser is not
     * checked.
     */
    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        Intent intent = new Intent(getActivity(), RateVideoService.class);
        intent.putExtra("lesson_item_id_arg", mItemId);
        // The float rating is truncated, so a half-star value such as 3.5 is sent as 3.
        intent.putExtra("rating_arg", (int) rating);
        // On API 26 and above the service is started with startForegroundService, which obliges
        // the service to call startForeground soon after it starts; below that, plain startService
        // is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity().startForegroundService(intent);
        } else getActivity().startService(intent);

        // The dialog is dismissed before the listener is told, so the listener runs with the
        // dialog already closing.
        dismiss();

        if (mListener != null) {
            mListener.onContinue();
        }
    }

    public void setOnDialogEvents(DialogEvents listener) {
        mListener = listener;
    }

    public interface DialogEvents {
        void onContinue();
    }

}
