/*
 * Text view that shows a single large bullet in the notification dot colour. Every constructor
 * runs init(), so views created from XML and from code look the same.
 */
package com.dradato.ui.custome;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dradato.R;

public class DotTextView extends TextView {

    public DotTextView(Context context) {
        super(context);
        init();
    }

    public DotTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DotTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        // The bullet comes from an HTML entity. From API 24 fromHtml takes a mode flag, and the
        // one-argument form is deprecated.
        if (Build.VERSION.SDK_INT >= 24) {
            setText(Html.fromHtml("&#8226;", Html.FROM_HTML_MODE_LEGACY));
        } else {
            setText(Html.fromHtml("&#8226;"));
        }
        // setTextSize reads this value as scaled pixels.
        setTextSize(38);
        // From API 23 getColor takes a theme, passed here as null. Older versions only have the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= 23) {
            setTextColor(getResources().getColor(R.color.notification_dot_clr, null));
        } else {
            setTextColor(getResources().getColor(R.color.notification_dot_clr));
        }
    }

}
