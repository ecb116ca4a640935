/*
 * Lists the user's saved payment cards and lets the user delete one. The fragment and its
 * CardItemAdapter share one ArrayList. getCardListing fetches the cards through ServiceManager,
 * replaces that list's contents in place and notifies the adapter. A confirmed delete in
 * CartHolder calls deletePaymentCard, drops the row locally and then reloads the full listing. A
 * load runs each time the view is created, on pull-to-refresh and on retry from
 * NetworkControlView, and the result decides whether the empty-state layout or the refresh
 * container is visible.
 */
package com.dradato.ui.user;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradato.R;
import com.dradato.networking.CallBack2;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.BaseResponse;
import com.dradato.networking.response.user.CardListingResponse;
import com.dradato.ui.custome.NetworkControlView;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ManageCartFragment extends Fragment implements NetworkControlView.CallBack {
    public static final String TAG = ManageCartFragment.class.getSimpleName();
    private Context context;

    /**
     * Shared by reference with the adapter, so it must be changed in place with clear, addAll or
     * remove and never reassigned. A new list object would leave the adapter drawing the old one.
     */
    private ArrayList<CardDetails> list;

    private RecyclerView item_list;

    private CardItemAdapter adapter;
    private LinearLayout no_saved_cards;
    private SwipeRefreshLayout swipeContainer;

    public static ManageCartFragment getInstance() {
        return new ManageCartFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the adapter and the service calls. onAttach runs before onCreate, so the
        // adapter built there receives a non-null context.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new ArrayList<>();
        // Created once per fragment instance rather than once per view, so the list outlives a
        // view recreation and setUpView only has to attach the adapter.
        adapter = new CardItemAdapter(context, list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manage_cart, container, false);
        setUpView(view);
        // Every new view triggers a fresh fetch. The callbacks use swipeContainer, so setUpView
        // must run before this call.
        getCardListing();
        return view;
    }

    private void setUpView(View view) {
        item_list = view.findViewById(R.id.item_list);
        no_saved_cards = view.findViewById(R.id.no_saved_cards);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(item_list.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        item_list.setLayoutManager(linearLayoutManager);
        item_list.setAdapter(adapter);
        item_list.setNestedScrollingEnabled(false);

        swipeContainer = view.findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getCardListing();
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    /**
     * Requests the cards and reports back through CallBack2. Every end state clears the swipe
     * spinner, and onLoadingEnd also hides the blocking progress dialog that onLoadingStarted
     * opened.
     */
    private void getCardListing() {
        ServiceManager.INSTANCE.paymentCardListing(context, new CallBack2<CardListingResponse>() {
            @Override
            public void onLoadingStarted() {
                DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));

            }

            @Override
            public void onLoadingEnd() {
                swipeContainer.setRefreshing(false);
                DialogUtils.hideApiProgress();
            }

            @Override
            public void networkConnectivityNotFound() {
                swipeContainer.setRefreshing(false);
            }

            @Override
            public void fallingInUnknownException() {
                swipeContainer.setRefreshing(false);
            }

            @Override
            public void onSuccess(CardListingResponse response, String message) {
                swipeContainer.setRefreshing(false);
                // The response replaces the whole list rather than being appended, so a reload
                // after a delete cannot leave duplicates. Example: 3 cards are shown and the
                // server returns 2, so the list ends with those 2 and is fully redrawn.
                list.clear();
                list.addAll(response.cardList);
                adapter.notifyDataSetChanged();
                // With zero cards the empty-state view is shown and the refresh container is
                // hidden. One or more cards reverses both.
                if (list.size() < 1) {
                    no_saved_cards.setVisibility(View.VISIBLE);
                    swipeContainer.setVisibility(View.GONE);
                } else {
                    no_saved_cards.setVisibility(View.GONE);
                    swipeContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                swipeContainer.setRefreshing(false);
            }
        });
    }

    @Override
    public void retry() {
        // Retry from the network control view repeats the same full listing request.
        getCardListing();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Reads and writes the fragment's list directly, because cardItems is the same object that was
     * passed in onCreate.
     */
    class CardItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<CardDetails> cardItems;
        private Context context;

        CardItemAdapter(Context context, List<CardDetails> items) {
            this.cardItems = items;
            this.context = context;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CartHolder(LayoutInflater.from(context).inflate(R.layout.item_manage_cart, parent, false));
        }

        @Override
        public int getItemViewType(int position) {
            // There is a single row type, so every holder created is a CartHolder and the
            // instanceof check in onBindViewHolder always passes.
            return 0;
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof CartHolder) {
                ((CartHolder) holder).bindValues(cardItems.get(position), position, holder);
            }
        }

        @Override
        public int getItemCount() {
            return cardItems.size();
        }

        class CartHolder extends RecyclerView.ViewHolder {

            private ImageView prod_img, delete;
            private TextView prod_title, prod_price;

            CartHolder(View itemView) {
                super(itemView);
                prod_title = itemView.findViewById(R.id.prod_title);
                delete = itemView.findViewById(R.id.delete);
                prod_price = itemView.findViewById(R.id.prod_price);
                prod_img = itemView.findViewById(R.id.prod_img);
            }

            void bindValues(final CardDetails data, int position, final RecyclerView.ViewHolder holder) {
                // Holders are recycled, so the listener is reinstalled on each bind to capture the
                // current card. The row position is read from the holder only when Yes is pressed,
                // because rows may have shifted since the bind.
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(context, R.style.AppTheme_AlertDialogStyle)
                                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // getAdapterPosition can return RecyclerView.NO_POSITION
                                        // (-1) if the row is no longer laid out. deleteCard
                                        // handles that by skipping the local removal.
                                        deleteCard(data, holder.getAdapterPosition());
                                    }
                                })
                                .setNegativeButton(getString(R.string.cancel_txt), null)
                                .setMessage(getString(R.string.delete_mgr_msg))
                                .setTitle(getString(R.string.delete_text))
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setCancelable(true)
                                .create()
                                .show();

                    }
                });

                prod_title.setText(data.cardNumber);
                prod_price.setText("Exp month: " + data.expiryMonth + ", Exp year: " + data.expiryYear);


                // Clears any image left over from a recycled row before the card type decides what
                // to show.
                prod_img.setImageDrawable(null);
                // visa - 001, MASTER - 002
                if (StringUtils.isValid(data.cardType)) {

                    // Only the two listed codes get a brand image. Any other type, or one that
                    // fails StringUtils.isValid, falls back to the generic card drawable, which is
                    // set as the background.
                    if (data.cardType.equals("001")) {
                        prod_img.setImageResource(R.mipmap.visa_dark);
                        prod_img.setVisibility(View.VISIBLE);
                    } else if (data.cardType.equals("002")) {
                        prod_img.setImageResource(R.mipmap.master_card);
                        prod_img.setVisibility(View.VISIBLE);
                    } else {
                        prod_img.setBackgroundResource(R.drawable.card);
                    }
                } else {
                    prod_img.setBackgroundResource(R.drawable.card);
                }
            }

            /**
             * Deletes the card on the server by its id. On a true status it removes the row at pos
             * if that index is still in range, animating just that row, and then reloads the
             * listing so the list matches the server. Example: with cards [A,B,C], deleting B at
             * pos 1 leaves [A,C], calls notifyItemRemoved(1), and then the reload replaces the
             * list.
             */
            private void deleteCard(CardDetails card, int pos) {
                ServiceManager.INSTANCE.deletePaymentCard(context, card.cardId, new CallBack2<BaseResponse>() {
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

                        // The server's message is shown whether or not the delete succeeded.
                        Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                        if (response.getStatus()) {
                            // Guards against -1 and against a list already shortened by another
                            // load, where remove would throw IndexOutOfBoundsException.
                            if (pos > -1 && pos < list.size()) {
                                list.remove(pos);
                                adapter.notifyItemRemoved(pos);
                            }
                            getCardListing();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void fallingInUnknownException() {

                    }

                    @Override
                    public void networkConnectivityNotFound() {

                    }
                });
            }
        }
    }
}
