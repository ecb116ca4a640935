/*
 * Frame layout that wraps a screen's content with a no-internet panel and a server-error panel.
 * init() runs during construction, before any XML children are added. The inflated panel view
 * therefore becomes child 0, and the content declared inside this view in XML becomes child 1.
 * Each show method makes one panel visible and hides child 1; hideAll() hides both panels and
 * shows child 1 again. A click on either panel calls the retry callback if one has been
 * registered.
 */
package com.dradato.ui.custome;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dradato.R;

public class NetworkControlView extends FrameLayout {

    private CallBack callBack;
    private View view;
    private Context context;

    public NetworkControlView(Context context) {
        super(context);
        init();
    }

    public NetworkControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NetworkControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public interface CallBack {
        void retry();
    }

    private void init() {
        context = getContext();
        addViewToView();
    }


    private void addViewToView() {
        view = LayoutInflater.from(context).inflate(R.layout.no_content_view, null);
        view.findViewById(R.id.no_internet_lay).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback may be unset, in which case a click does nothing.
                if (callBack != null) {
                    callBack.retry();
                }
            }
        });

        view.findViewById(R.id.server_error_lay).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callBack != null) {
                    callBack.retry();
                }
            }
        });

        addView(view);
        // Both panels start hidden, so only the content shows until a show method is called.
        view.findViewById(R.id.no_internet_lay).setVisibility(GONE);
        view.findViewById(R.id.server_error_lay).setVisibility(GONE);
    }

    public void addCallbackNetworkControlView(CallBack callBack) {
        this.callBack = callBack;
    }

    public void showNoConnection() {
        view.findViewById(R.id.no_internet_lay).setVisibility(VISIBLE);
        view.findViewById(R.id.server_error_lay).setVisibility(GONE);
        // The guard covers a view with no content child. Children after index 1 are never touched.
        if (getChildCount() > 1)
            getChildAt(1).setVisibility(GONE);
    }

    public void hideAll() {
        view.findViewById(R.id.no_internet_lay).setVisibility(GONE);
        view.findViewById(R.id.server_error_lay).setVisibility(GONE);
        if (getChildCount() > 1)
            getChildAt(1).setVisibility(VISIBLE);
    }

    public void showServerError() {
        view.findViewById(R.id.server_error_lay).setVisibility(VISIBLE);
        view.findViewById(R.id.no_internet_lay).setVisibility(GONE);
        if (getChildCount() > 1)
            getChildAt(1).setVisibility(GONE);
    }
}
