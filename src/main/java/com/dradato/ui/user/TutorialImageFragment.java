/*
 * Shows one tutorial page as an inflated layout whose background is the drawable id passed to
 * newInstance under the "image" argument.
 */
package com.dradato.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dradato.R;

public class TutorialImageFragment extends Fragment {
    private RelativeLayout imageRL;

    /**
     * The drawable id goes into fragment arguments under "image", which onCreateView reads.
     */
    public static TutorialImageFragment newInstance(Context context, int image) {
        TutorialImageFragment fragment = new TutorialImageFragment();
        Bundle args = new Bundle();
        args.putInt("image", image);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageRL = (RelativeLayout) inflater.inflate(R.layout.fragment_tutorial_image, container, false);
        // An id of 0 or missing arguments leaves the layout's own background.
        if (getArguments() != null && getArguments().getInt("image", 0) != 0) {
            imageRL.setBackgroundResource(getArguments().getInt("image"));
        }
        return imageRL;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
}
