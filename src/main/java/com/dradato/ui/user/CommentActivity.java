/*
 * Shows the reviews and ratings of one product in a scrolling list. A caller opens it through
 * start with a product id in the intent. onCreate wires the toolbar back button and the list, then
 * passes that id to getComments, which asks ServiceManager for the reviews. On success the
 * returned items are appended to the comments list that the inner adapter reads, and the adapter
 * is told to redraw. Loading start and end show and hide a progress dialog, and other failures are
 * only logged.
 */
package com.dradato.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dradato.R;
import com.dradato.networking.CallBack2;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.ProductCommentResponse;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.ResourceManager;

import java.util.ArrayList;
import java.util.List;

public class CommentActivity extends AppCompatActivity {
    /**
     * Intent extra key under which start stores the product id and onCreate reads it back.
     */
    private static final String PRODUCT_ID = "product_id";
    private final String TAG = CommentActivity.class.getName();
    /**
     * Backing list shared by the activity and CommentsAdapter; the adapter reads it by position,
     * and only onSuccess adds to it.
     */
    private List<CommentModel> comments = new ArrayList<>();
    private CommentsAdapter commentsAdapter;

    public static void start(Context context,String product_id) {
        context.startActivity(new Intent(context, CommentActivity.class).putExtra(PRODUCT_ID, product_id));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        RecyclerView commentList = findViewById(R.id.comment_list);
        commentList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter must exist before getComments runs, because onSuccess calls
        // notifyDataSetChanged on it.
        commentsAdapter = new CommentsAdapter();
        commentList.setAdapter(commentsAdapter);
        getComments(getIntent().getStringExtra(PRODUCT_ID));
    }

    public void getComments(String productId) {
        // A missing or empty id skips the request and shows the retry error dialog instead.
        if (productId != null && !TextUtils.isEmpty(productId)) {
            ServiceManager.INSTANCE.getProductReviewsAndRatings(this, productId, new CallBack2<ProductCommentResponse>() {
                @Override
                public void onLoadingStarted() {
                    // The progress dialog opened here is closed in onLoadingEnd.
                    DialogUtils.showApiProgress(ResourceManager.loadString(CommentActivity.this, R.string.loading_message));
                }

                @Override
                public void onLoadingEnd() {
                    DialogUtils.hideApiProgress();
                }

                @Override
                public void networkConnectivityNotFound() {
                    Log.d(TAG, "networkConnectivityNotFound");
                }

                @Override
                public void fallingInUnknownException() {
                    Log.d(TAG, "networkConnectivityNotFound");
                }

                @Override
                public void onSuccess(ProductCommentResponse data, String apiTag) {
                    // A null response or an empty result leaves the list unchanged, so the screen
                    // stays empty and no error is shown.
                    if (data == null || data.getResult().isEmpty())
                        return;
                    // Results are appended rather than replacing earlier ones, so two calls that
                    // each return three reviews leave six rows.
                    comments.addAll(data.getResult());
                    commentsAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(int errorCode, String error) {
                    Log.d(TAG, "onError: " + errorCode + " msg: " + error);
                }
            });
        } else {
            DialogUtils.showError(this, getString(R.string.server_error_occurred_ntap_to_retry));
        }
    }

    /**
     * Adapter with one item_comment row per entry in comments; the item count follows the list
     * size, so new data shows only after notifyDataSetChanged.
     */
    class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_comment, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            ViewHolder holder = (ViewHolder) viewHolder;
            holder.onBind(comments.get(i));
        }

        @Override
        public int getItemCount() {
            return comments.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView name, message;
            private RatingBar rating_bar;

            public ViewHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.name);
                rating_bar = itemView.findViewById(R.id.rating_bar);
                message = itemView.findViewById(R.id.message);
            }

            /**
             * Hides the name or message view when its text is null or empty, so a review with only
             * a rating shows just the stars. Visibility is set in both branches because recycled
             * rows keep the state of the item they showed before.
             */
            void onBind(CommentModel commentModel) {
                if (!TextUtils.isEmpty(commentModel.getFullName())) {
                    name.setText(commentModel.getFullName());
                    name.setVisibility(View.VISIBLE);
                } else {
                    name.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(commentModel.getReviewMessage())) {
                    message.setText(commentModel.getReviewMessage());
                    message.setVisibility(View.VISIBLE);
                } else {
                    message.setVisibility(View.GONE);
                }

                // The rating arrives as text and is parsed as a float, e.g. "4.5" gives 4.5 stars.
                // An empty rating shows no stars.
                if (!TextUtils.isEmpty(commentModel.getRating()))
                    rating_bar.setRating(Float.valueOf(commentModel.getRating()));
                else
                    rating_bar.setRating(0f);
            }
        }
    }
}
