/*
 * Shows a shop's product reviews in a vertical list that loads ten at a time as the user scrolls.
 * The activity and its ReviewAdapter share one ArrayList: getData fetches a page for the shop id
 * saved in preferences, appends the result to that list, then tells the adapter to redraw. The
 * endless scroller supplies the offset for each further page, and onCreate requests the first page
 * at offset 0.
 */
package com.dradato.ui.seller;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradato.R;
import com.dradato.controller.AppController;
import com.dradato.networking.CallBack2;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.seller.ProductReviewResponse;
import com.dradato.ui.base.BaseActivity;
import com.dradato.ui.custome.RoundedImageView;
import com.dradato.ui.utils.EndlessScroller;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.LocalPreferences;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ViewAllReviewsApp extends BaseActivity {

    /**
     * Page size, sent as a string with every request.
     */
    private final int LIMIT = 10;
    /**
     * Offset of the most recent request; starts at 0 for the first page and is overwritten by each
     * onLoadMore.
     */
    private int offset = 0;
    private RecyclerView review_list;
    private ArrayList<ProductReview> reviewArrayList;
    private ReviewAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_all_reviews_app);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        AppController.setCurrentActivity(this);
        reviewArrayList = new ArrayList<>();
        // The adapter keeps this same list instance, so appending to reviewArrayList in getData is
        // what makes new rows appear after notifyDataSetChanged.
        adapter = new ReviewAdapter(this, reviewArrayList);
        review_list = (RecyclerView)findViewById(R.id.review_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(review_list.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        review_list.setLayoutManager(layoutManager);
        review_list.setAdapter(adapter);

        review_list.addOnScrollListener(new EndlessScroller(layoutManager) {
            @Override
            public void moveToTop(int distance) {
            }
            @Override
            public void onLoadMore(int current_page, int offset, RecyclerView view) {
                // The parameter shadows the field, hence the qualified name when storing it.
                ViewAllReviewsApp.this.offset = offset;
                getData(offset);
            }
        });
        getData(offset);
    }

    private void getData(final int offset){
        ServiceManager.INSTANCE.sellerProductReviewsList(this, offset
                + "", LIMIT + "",  LocalPreferences.getString(this, "SHOP_ID"),
                new CallBack2<ProductReviewResponse>() {
                    @Override
                    public void onLoadingStarted() {
                        // Only the first page blocks the screen with a progress dialog; later
                        // pages, e.g. offset 10, load without one.
                        if(offset == 0)
                            DialogUtils.showApiProgress(ResourceManager.loadString(ViewAllReviewsApp.this, R.string.loading_message));
                    }

                    @Override
                    public void onLoadingEnd() {
                        // Hidden after every page, including pages that never showed it.
                        DialogUtils.hideApiProgress();
                    }

                    @Override
                    public void onSuccess(ProductReviewResponse response, String message) {
                        try {
                            // Pages are appended and never replace earlier ones; any exception
                            // here, such as from a null result, is caught and the list stays as it
                            // was.
                            reviewArrayList.addAll(response.result);
                            adapter.notifyDataSetChanged();
                        }catch (Exception ignore){

                        }
                    }

                    @Override
                    public void onError(int status, String message) {
                    }

                    @Override
                    public void fallingInUnknownException() {
                    }

                    @Override
                    public void networkConnectivityNotFound() {
                    }
                });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation behaves like the back button, and the event still goes on to the
        // superclass afterwards.
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity with AppController again each time it returns to the foreground,
        // not only on creation.
        AppController.setCurrentActivity(this);
    }


    /**
     * Renders each ProductReview into a product_review_tile row, indexing straight into the list
     * it shares with the activity.
     */
    class ReviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private List<ProductReview> reviewArrayList;

        public ReviewAdapter(Context context, List<ProductReview> reviewArrayList) {
            this.context = context;
            this.reviewArrayList = reviewArrayList; }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View view = LayoutInflater.from(context).inflate(R.layout.product_review_tile, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ((Holder) viewHolder).onBind(position, reviewArrayList.get(position));
        }

        @Override
        public int getItemCount() {
            return reviewArrayList.size();
        }

        class Holder extends RecyclerView.ViewHolder{
            private RoundedImageView review_img;
            private TextView name, msg;
            public Holder(View view) {
                super(view);
                review_img = (RoundedImageView)view.findViewById(R.id.review_img);
                name = (TextView)view.findViewById(R.id.name);
                msg = (TextView)view.findViewById(R.id.msg);
            }

            void onBind(final int position, ProductReview productReview){
                // Each field is set only when the review's value passes StringUtils.isValid;
                // otherwise the view keeps whatever it already shows.
                if(StringUtils.isValid(productReview.comment))
                    msg.setText(productReview.comment);
                if (StringUtils.isValid(productReview.reviewName))
                    name.setText(productReview.reviewName);
                // Picasso loads the reviewer image, showing person_button while it loads and if
                // the load fails.
                if(StringUtils.isValid(productReview.imagePath))
                    Picasso.with(context).load(productReview.imagePath).placeholder(R.mipmap.person_button)
                            .error(R.mipmap.person_button).into(review_img);
            }
        }
    }
}
