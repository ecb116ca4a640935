/*
 * Full-screen, zoomable gallery for a list of image URLs. start puts the list into the intent and
 * launches the screen, returning false without launching when the context or the list is null.
 * onCreate reads the list back, builds a pager adapter that creates one page per URL, links a dots
 * indicator to the pager, and makes the close button act as back.
 */
package com.dradato.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.request.RequestOptions;
import com.dradato.R;
import com.dradato.ui.GlideApp;
import com.dradato.utils.DotsIndicator;
import com.ortiz.touchview.TouchImageView;

import java.util.ArrayList;

public class FullScreenImageActivity extends AppCompatActivity {

    /**
     * Intent extra key shared by start and onCreate for the image URL list.
     */
    private static final String IMAGE_LIST = "0";

    public static boolean start(Context context, ArrayList<String> imagelist) {

        if (context != null && imagelist != null) {
            Intent intent = new Intent(context, FullScreenImageActivity.class);
            intent.putExtra(IMAGE_LIST, imagelist);
            context.startActivity(intent);
            return true;
        } else
            return false;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_image);
        ViewPager viewPager = findViewById(R.id.vpPager);
        ImageView close = findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ArrayList<String> imglist = getIntent().getStringArrayListExtra(IMAGE_LIST);
        MyCustomPagerAdapter adapter = new MyCustomPagerAdapter(imglist);
        viewPager.setAdapter(adapter);
        DotsIndicator indicator = findViewById(R.id.dots_indicator);
        indicator.setViewPager(viewPager);
    }

    /**
     * Each page is the inflated view itself, used as its own key, which isViewFromObject checks by
     * identity.
     */
    public class MyCustomPagerAdapter extends PagerAdapter {
        ArrayList<String> imageList;
        LayoutInflater layoutInflater;

        MyCustomPagerAdapter(ArrayList<String> imageList) {
            this.imageList = imageList;
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Loads the URL at this position as a bitmap without an animation into the zoomable
            // image view, with the same image_loading drawable shown while loading and on error.
            // The page must be added to the container before it is returned.
            View view = layoutInflater.inflate(R.layout.full_screen_item, container, false);

            TouchImageView imageView = view.findViewById(R.id.imageView);
            GlideApp.with(container.getContext())
                    .asBitmap()
                    .dontAnimate()
                    .load(imageList.get(position))
                    .apply(new RequestOptions().placeholder(R.mipmap.image_loading).error(R.mipmap.image_loading))
                    .into(imageView);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Expects the root of full_screen_item to be a LinearLayout, since the page object
            // returned by instantiateItem is cast to that type.
            container.removeView((LinearLayout) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
