/*
 * Frame layout forced to be square, with its height set equal to the width offered in the width
 * measure spec.
 */
package com.dradato.ui.custome;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class AppSquareFrame extends FrameLayout {

    public AppSquareFrame(Context context) {
        super(context);
    }

    public AppSquareFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppSquareFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured here against the original height spec and are not measured again.
        // The size then comes from the spec rather than the measured width, so a 400px width spec
        // gives 400x400 even under wrap_content.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec); // 获取测量的宽度值

        // 获取当前布局的宽度值
        int width = View.MeasureSpec.getSize(widthMeasureSpec);

        // 设置当前的高度值和宽度值相同
        setMeasuredDimension(width, width);
    }

}
