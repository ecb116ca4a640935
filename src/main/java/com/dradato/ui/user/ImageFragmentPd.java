/*
 * Fragment that shows one image from a URL. getInstance stores the URL in the arguments under the
 * key URL and onCreateView reads it back, so the fragment needs to be built through getInstance
 * for getArguments to be non-null.
 */
package com.dradato.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dradato.R;
import com.dradato.ui.GlideApp;
import com.dradato.utils.StringUtils;

public class ImageFragmentPd extends Fragment {

    public final String TAG = ImageFragmentPd.class.getSimpleName();
    private Context context;

    public static ImageFragmentPd getInstance(String imageUrl) {
        Bundle args = new Bundle();
        args.putString("URL", imageUrl);
        ImageFragmentPd frag = new ImageFragmentPd();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for Glide in onCreateView, which runs after onAttach.
        this.context = context;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.image_frag_pd_lay, container, false);
        String url = getArguments().getString("URL");
        // A URL that fails StringUtils.isValid leaves the image view as the layout defines it;
        // otherwise Glide loads it with image_loading as both placeholder and error image.
        if (StringUtils.isValid(url)) {
            ImageView imageView = (ImageView) view.findViewById(R.id.image_pd);
            GlideApp.with(context).load(url).placeholder(R.mipmap.image_loading).error(R.mipmap.image_loading).into(imageView);
        }

        return view;
    }

}
