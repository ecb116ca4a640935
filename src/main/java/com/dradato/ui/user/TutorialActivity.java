/*
 * Runs a four-page onboarding pager whose images depend on the stored "language" preference:
 * English images for "en", Arabic ones otherwise. A row of dots tracks the selected page, and one
 * of three buttons is visible depending on the scrolled position. Every button advances one page,
 * and on the last page it records "tutorial_screen" as true and opens the user home screen. The
 * activity is also the pager's transformer, shrinking and fading pages as they slide.
 */
package com.dradato.ui.user;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dradato.R;
import com.dradato.manager.AppManager;
import com.dradato.ui.base.BaseActivity;
import com.dradato.utils.LocalPreferences;

import java.util.ArrayList;

public class TutorialActivity extends BaseActivity implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {
    /**
     * Smallest scale a sliding page reaches in transformPage.
     */
    private static final float MIN_SCALE = 0.75f;
    /**
     * Alpha of a page at MIN_SCALE; a fully sized page has alpha 1.
     */
    private static final float MIN_ALPHA = 0.85f;

    /**
     * Fixed at four pages. Index 3 is treated as the last page in handlePageChangeEvent and
     * onPageScrolled, so adding pages means changing those checks too.
     */
    int[] images = new int[4];
    private ArrayList<ImageView> dots;
    private ImageView getStartedTV, getStartedTVRounded, getStartedTVfinal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        /* init widgets */
        final ViewPager viewPager = findViewById(R.id.viewPager);

        if (LocalPreferences.getString(TutorialActivity.this, "language").equals("en")) {
            images[0] = R.drawable.bg_tutorial_eng_1;
            images[1] = R.drawable.bg_tutorial_eng_2;
            images[2] = R.drawable.bg_tutorial_eng_3;
            images[3] = R.drawable.bg_tutorial_eng_4;
        } else {
            images[0] = R.drawable.bg_tutorial_ar_1;
            images[1] = R.drawable.bg_tutorial_ar_2;
            images[2] = R.drawable.bg_tutorial_ar_3;
            images[3] = R.drawable.bg_tutorial_ar_4;
        }
        getStartedTV = findViewById(R.id.getStartedTV);
        getStartedTVRounded = findViewById(R.id.getStartedTVRounded);
        getStartedTVfinal = findViewById(R.id.getStartedTVfinal);
        // The adapter keeps the same array, so its page count follows images.length.
        TutorailViewPagerAdapter adapter = new TutorailViewPagerAdapter(getSupportFragmentManager(), images);
        viewPager.setAdapter(adapter);

        // Dots must exist before selectDot(0) below, which indexes into dots.
        addDots();
        viewPager.addOnPageChangeListener(this);
        // Reverse drawing order is requested so the transformer's overlapping scaled pages draw in
        // that order.
        viewPager.setPageTransformer(true, this);
        // With a limit equal to the page count, all four fragments stay alive instead of being
        // rebuilt when swiped back.
        viewPager.setOffscreenPageLimit(images.length);
        selectDot(0);
        getStartedTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlePageChangeEvent(viewPager);
            }
        });
        getStartedTVRounded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlePageChangeEvent(viewPager);
            }
        });

        getStartedTVfinal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlePageChangeEvent(viewPager);
            }
        });
    }

    private void handlePageChangeEvent(ViewPager viewPager) {
        // Index 3 is the last page. The flag is saved before launching home so the preference is
        // written when the next screen starts.
        if (viewPager.getCurrentItem() == 3) {
            LocalPreferences.setBoolean(TutorialActivity.this, "tutorial_screen", true);
            AppManager.INSTANCE.launchUserHomeApp(TutorialActivity.this, null);
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }

    public void addDots() {
        dots = new ArrayList<>();
        LinearLayout dotsLayout = findViewById(R.id.dots);
        // Adds one dot per image, each with 10 px margins on both sides, centered in the row.
        for (int i = 0; i < images.length; i++) {
            ImageView dot = new ImageView(this);
            dot.setImageDrawable(getResources().getDrawable(R.drawable.tutotial_circle));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            layoutParams.gravity = Gravity.CENTER;
            dotsLayout.addView(dot, layoutParams);
            dots.add(dot);
        }
    }

    /**
     * Attaches the tutorial_dot animation to the given dot.
     */
    public void animation(ImageView imageView) {
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tutorial_dot);
        imageView.setAnimation(animation);
    }

    /**
     * Resets every dot to the plain drawable and gives only index idx the hover drawable and
     * animation. For example, idx 2 highlights the third dot and leaves the other three plain.
     */
    public void selectDot(int idx) {
        Resources res = getResources();
        for (int i = 0; i < images.length; i++) {
            int drawableId = (i == idx) ? (R.drawable.tutorial_circle_hover) : (R.drawable.tutotial_circle);
            Drawable drawable = res.getDrawable(drawableId);
            dots.get(i).setImageDrawable(drawable);
            if (i == idx) {
                animation(dots.get(i));
            }
        }
    }

    /**
     * Position is the index of the leftmost visible page. Index 0 shows the "next" button, indices
     * 1 and 2 show the rounded one, and index 3 shows the final one. All three call
     * handlePageChangeEvent.
     */
    @Override
    public void onPageScrolled(int position, float v, int i1) {
        if (position == 3) {
            getStartedTV.setImageResource(R.drawable.start_img);
            getStartedTV.setVisibility(View.GONE);
            getStartedTVRounded.setVisibility(View.GONE);
            getStartedTVfinal.setVisibility(View.VISIBLE);

        }
        if (position < 3 && position > 0) {
            getStartedTV.setImageResource(R.drawable.arrow_img);
            getStartedTV.setVisibility(View.GONE);
            getStartedTVRounded.setVisibility(View.VISIBLE);
            getStartedTVfinal.setVisibility(View.GONE);

        }
        if (position == 0) {
            getStartedTV.setImageResource(R.drawable.next_img);
            getStartedTV.setVisibility(View.VISIBLE);
            getStartedTVRounded.setVisibility(View.GONE);
            getStartedTVfinal.setVisibility(View.GONE);

        }


    }

    @Override
    public void onPageSelected(int position) {
        selectDot(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Position is the page offset from center: 0 is centered, and -1 or 1 is one full page to the
     * side. For position 0.2 on a 1000×2000 page, scale is max(0.75, 0.8) = 0.8, vertMargin 200
     * and horzMargin 100, giving translationX = -100 + 100 = 0, and alpha is 0.85 + 0.05/0.25 ×
     * 0.15 = 0.88. From |position| 0.25 to 1 the scale stays 0.75 and alpha stays 0.85.
     */
    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();
        int pageHeight = page.getHeight();


        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            page.setAlpha(0);

        } else if (position <= 1) { // a页滑动至b页 ； a页从 0.0 -1 ；b页从1 ~ 0.0
            // Modify the default slide transition to shrink the page as well
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
            if (position < 0) {
                page.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                page.setTranslationX(-horzMargin + vertMargin / 2);
            }

            // Scale the page down (between MIN_SCALE and 1)
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);

            // Fade the page relative to its size.
            page.setAlpha(MIN_ALPHA +
                    (scaleFactor - MIN_SCALE) /
                            (1 - MIN_SCALE) * (1 - MIN_ALPHA));

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            page.setAlpha(0);
        }

    }

    /**
     * Builds each page as a new TutorialImageFragment from the drawable id at that index.
     */
    public class TutorailViewPagerAdapter extends FragmentStatePagerAdapter {
        int[] images;

        TutorailViewPagerAdapter(FragmentManager fm, int[] images) {
            super(fm);
            this.images = images;
        }

        @Override
        public Fragment getItem(int position) {
            return TutorialImageFragment.newInstance(TutorialActivity.this, images[position]);
        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public float getPageWidth(int position) {
            // Each page fills the full pager width.
            return 1f;
        }
    }
}
