/*
 * Radio button whose left compound drawable is a picture of a separately inflated image-and-text
 * layout. That layout never joins the view tree. init() keeps references to its image and text
 * views. Each setter changes one of them and then calls redrawLayout(), which renders the layout
 * to a bitmap again and replaces the drawable.
 */
package com.dradato.ui.custome;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradato.R;

public class ImageRadioButton extends AppCompatRadioButton {

    private TextView textView;
    private ImageView imageView;
    private View view;

    public ImageRadioButton(Context context) {
        super(context);
        init(context);
    }

    public ImageRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    //初始化视图
    private void init(Context context) {
        // Inflated with a null parent, so the view is never attached and its XML root layout
        // params are not applied.
        view = LayoutInflater.from(context).inflate(R.layout.image_radio_btn, null);
        textView = (TextView) view.findViewById(R.id.text_radio);
        imageView = (ImageView) view.findViewById(R.id.image_radio);
        redrawLayout();
    }

    public void setImageBackgroundResource(int resource) {
        imageView.setBackgroundResource(resource);
        redrawLayout();
    }

    public void setTextWith(int c) {
        textView.setText(c);
        redrawLayout();
    }

    /**
     * Renders the inflated layout to a bitmap and sets it as the left compound drawable.
     */
    private void redrawLayout() {
        view.setDrawingCacheEnabled(true);
        // Both specs of 0 mean UNSPECIFIED, so the layout is measured at its natural size before
        // it is laid out at the origin.
        view.measure(0, 0);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.buildDrawingCache(true);
        // The cache is copied because it is released once caching is disabled below.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), bitmap), null, null, null);
        view.setDrawingCacheEnabled(false);
    }

    /**
     * The result is truncated rather than rounded: 3dp at density 1.5 gives 4px, not 5.
     */
    private int dp2px(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        int pxValue = (int) (dp * scale);

        return pxValue;
    }
}
