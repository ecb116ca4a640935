/*
 * Bottom sheet where a user rates a product from an order and optionally writes a comment.
 * getInstance stores the order and product ids as arguments, and setUpView reads them and wires
 * the submit button. A click turns the stars into a whole-number string, and validate rejects a
 * missing rating with a toast. submit sends the review through ServiceManager with a progress
 * dialog shown while it loads. The server message is toasted, and the sheet closes only when the
 * response status is true.
 */
package com.dradato.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.dradato.R;
import com.dradato.networking.CallBack2;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.BaseResponse;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;

public class ProductReviewDialog extends BottomSheetDialogFragment {
    public static final String TAG = ProductReviewDialog.class.getSimpleName();
    public static final String PROD_ID = "prod_id";
    public static final String ORDER_ID = "order_id";
    /**
     * Captured in onAttach and used for toasts and strings, so submitting assumes the fragment is
     * still attached.
     */
    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Factory that stores both ids as arguments so setUpView can read them back.
     */
    public static ProductReviewDialog getInstance(String orderId, String prodId) {
        Bundle args = new Bundle();
        args.putString(ORDER_ID, orderId);
        args.putString(PROD_ID, prodId);
        ProductReviewDialog fragment = new ProductReviewDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rating_dialog, container, false);
        setUpView(view);
        return view;
    }

    private void setUpView(View view) {
        RatingBar rating_bar = (RatingBar) view.findViewById(R.id.rating_bar);
        EditText comment = (EditText) view.findViewById(R.id.comment);
        String prodId = getArguments().getString(PROD_ID);
        String orderId = getArguments().getString(ORDER_ID);
        view.findViewById(R.id.submit_review).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String rate = "";
                // Only a positive rating yields a value, cast down to a whole number: 3.5 stars
                // becomes "3", and 0 leaves "" so validation fails.
                if (rating_bar.getRating() > 0.0f)
                    rate += (int) rating_bar.getRating();
                String msg = "";
                // The comment may be empty; only the rating is required.
                msg += comment.getText().toString().trim();
                if (validate(rate)) {
                    submit(orderId, prodId, rate, msg);
                }
            }
        });
    }

    //validate the fields if are valid or not
    private boolean validate(String rate) {
        // Shows the rate_msg toast and blocks submission when StringUtils.isValid rejects the
        // rating string.
        if (!StringUtils.isValid(rate)) {
            Toast.makeText(context, ResourceManager.loadString(context, R.string.rate_msg), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    //submit the review
    private void submit(String orderId, String prodId, String rateValue, String reviewMsg) {
        ServiceManager.INSTANCE.userProductReview(context, orderId, prodId, rateValue, reviewMsg, new CallBack2<BaseResponse>() {
            @Override
            public void onLoadingStarted() {
                DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
            }

            @Override
            public void onLoadingEnd() {
                DialogUtils.hideApiProgress();
            }

            @Override
            public void onSuccess(BaseResponse response, String message) {
                // The message is toasted whatever the status, but the sheet is dismissed only on a
                // true status so the user can retry otherwise.
                if (response.getStatus()) {
                    close();
                }
                Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
            }

            // Errors and missing connectivity give no feedback here, and the sheet stays open.
            @Override
            public void onError(int statusCode, String message) {
            }

            @Override
            public void networkConnectivityNotFound() {

            }

            @Override
            public void fallingInUnknownException() {

            }
        });
    }

    private void close() {
        dismiss();
    }
}
