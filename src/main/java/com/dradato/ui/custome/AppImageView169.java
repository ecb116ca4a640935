/*
 * Image view whose height always follows its measured width at a 16:9 ratio, so it keeps that
 * shape whatever height the layout asks for.
 */
package com.dradato.ui.custome;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AppImageView169 extends ImageView {

    public AppImageView169(Context context) {
        super(context);
    }

    public AppImageView169(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppImageView169(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // For example, a measured width of 320 gives round(180.0) = 180 pixels tall.
        int height = Math.round(width * 0.5625f);// 16:9
        setMeasuredDimension(width, height);
    }
}
