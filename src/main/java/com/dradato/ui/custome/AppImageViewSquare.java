/*
 * Image view forced to be square: after the normal measure pass, the measured width is reused as
 * the height, so any height from the layout is ignored.
 */
package com.dradato.ui.custome;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AppImageViewSquare extends ImageView {

    public AppImageViewSquare(Context context) {
        super(context);
    }

    public AppImageViewSquare(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppImageViewSquare(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec); // 获取测量的宽度值

        // super.onMeasure must run first, because getMeasuredWidth only holds the width the parent
        // allowed once the superclass has set the measured dimension.
        int measuredWidth = getMeasuredWidth(); // 获取当前测量的宽度值

        // 获取当前布局的宽度值
        int width = measuredWidth;

        // 设置当前的高度值和宽度值相同
        setMeasuredDimension(width, width);
    }
}
