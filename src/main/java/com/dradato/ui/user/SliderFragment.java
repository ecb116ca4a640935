/*
 * Builds one banner page, with the banner passed in through the fragment arguments by getInstance.
 * onCreateView reads it back and loads its image into the page with Glide.
 */
package com.dradato.ui.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dradato.R;
import com.dradato.ui.GlideApp;
import com.dradato.utils.StringUtils;

/**
 * One page of the home banner pager: shows the banner's image.
 */
public class SliderFragment extends Fragment {

    private static final String DAO = "DAO";

    /**
     * Arguments rather than a field are used because the framework keeps them when it recreates
     * the fragment.
     */
    public static SliderFragment getInstance(Slider slider) {
        Bundle args = new Bundle();
        args.putSerializable(DAO, slider);
        SliderFragment fragment = new SliderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.slide_image_lay, container, false);
        // Missing arguments, a missing banner or an invalid image URL all leave the inflated
        // layout without a loaded image.
        Slider slider = getArguments() == null ? null : (Slider) getArguments().getSerializable(DAO);
        if (slider != null && StringUtils.isValid(slider.image)) {
            ImageView image = (ImageView) view.findViewById(R.id._image);
            // The loading image shows while the request runs and also replaces an image that fails
            // to load.
            GlideApp.with(this).load(slider.image).placeholder(R.mipmap.image_loading).error(R.mipmap.image_loading).into(image);
        }
        return view;
    }
}
