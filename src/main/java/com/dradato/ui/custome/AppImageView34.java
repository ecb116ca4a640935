/*
 * Image view that lets the parent decide the width and then sets the height to four thirds of it,
 * giving a 3:4 portrait shape.
 */
package com.dradato.ui.custome;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AppImageView34 extends ImageView {

    public AppImageView34(Context context) {
        super(context);
    }

    public AppImageView34(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppImageView34(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // For example, a width of 300 gives round(399.9) = 400 pixels tall.
        int height = Math.round(width * 1.333f);// 3:4

        setMeasuredDimension(width, height);
    }
}
