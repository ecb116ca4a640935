/*
 * Displays one image in a tile, loaded by Glide either from a web URL or from a local file path
 * given as the "path" argument. The remove button sends a local broadcast whose action is
 * CreateShopScreen.TAG and which carries that same path, so that whatever receives it can work out
 * which image to drop.
 */
package com.dradato.ui.seller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dradato.R;
import com.dradato.utils.StringUtils;

import java.io.File;

public class ImageFragment extends Fragment {
    private final String TAG = ImageFragment.class.getSimpleName();
    private Context context;
    /**
     * The path is kept in the arguments so that onCreateView can read it when the view is built.
     */
    public static ImageFragment getInstance(String path) {

        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_lay, container, false);
        ImageView main_image = view.findViewById(R.id.main_image);
        ImageView remove_image = view.findViewById(R.id.remove_image);
        final String url = getArguments().getString("path");

        remove_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only receivers registered with LocalBroadcastManager for this action in the same
                // app get the removal request.
                Intent intent = new Intent(CreateShopScreen.TAG);
                intent.putExtra("path", url);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });


        main_image.setScaleType(ImageView.ScaleType.FIT_XY);
        // Text that isWebUrl accepts is loaded as a URL. Any other text is treated as a file path
        // on the device.
        if (StringUtils.isWebUrl(url)) {
            Glide.with(context).asBitmap().load(url).into(main_image);
        } else {
            Glide.with(context).asBitmap().load(new File(url)).into(main_image);
        }

        return view;
    }

}
