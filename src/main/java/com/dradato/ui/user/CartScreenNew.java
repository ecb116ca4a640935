/*
 * Shows the shopping cart as one scrolling list in which each shop contributes a header row with
 * its name and delivery charge, then its product rows, then a footer with the shop total when it
 * has priced items. A host supplies an Actions listener. The fragment asks the host to load data,
 * and the host pushes results back through setResponse, populateAddressData and
 * collectItemRemovedResponse. The fragment and its inner adapter share one list, so populateData
 * rebuilds it in place and the adapter sees the change. Quantity edits go straight to
 * ServiceManager and then ask the host to reload, while removals and grand totals are routed
 * through Actions.
 */
package com.dradato.ui.user;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dradato.R;
import com.dradato.networking.CallBack2;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.BaseResponse;
import com.dradato.networking.response.CartResponse;
import com.dradato.ui.GlideApp;
import com.dradato.ui.custome.NetworkControlView;
import com.dradato.ui.user.analytics.EventGenerator;
import com.dradato.ui.user.cartscreen.ICartApp;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.LocalPreferences;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements NetworkControlView.CallBack so that the error view's retry control reaches retry()
 * below.
 */
public class CartScreenNew extends Fragment implements NetworkControlView.CallBack {
    public static final String TAG = CartScreenNew.class.getSimpleName();
    private RelativeLayout address_layout;
    private TextView name;
    private TextView address_txt;
    private TextView phone_no;
    /**
     * Holds the rows for the RecyclerView. The same object is handed to CartItemAdapter, so this
     * field and adapter.cartItems refer to one list.
     */
    private List<CartItem> list = new ArrayList<>();
    /**
     * Set in onAttach and used for inflation, toasts, preferences and the back button. The back
     * button casts it to Activity.
     */
    private Context context;
    private View _cart_item_lay;
    private View empty_cart_lay;
    private CartItemAdapter adapter;
    /**
     * Host callbacks, set through getInstance or setActions. onCreateView and the swipe listener
     * call them without a null check, so they must be set before the view is created.
     */
    private Actions actions;
    private ICartApp callback;
    private NetworkControlView base_cart_screen;
    private SwipeRefreshLayout swipeContainer;


    /**
     * Factory that wires the listener in before the fragment is shown.
     */
    public static CartScreenNew getInstance(Actions cartListener) {
        CartScreenNew cartScreenNew = new CartScreenNew();
        cartScreenNew.setActions(cartListener);
        return cartScreenNew;
    }

    public void setActions(Actions actions) {
        this.actions = actions;
    }

    /**
     * Entry point for cart data loaded by the host. It replaces every row.
     */
    public void setResponse(CartResponse response) {
        populateData(response);
    }

    /**
     * These four methods delegate to the network status view and the swipe container, which exist
     * only after onCreateView has run.
     */
    public void hideAll() {
        base_cart_screen.hideAll();
    }

    public void showNoConnection() {
        base_cart_screen.showNoConnection();
    }

    public void showServerError() {
        base_cart_screen.showServerError();
    }

    public void setRefreshing(boolean refreshing) {
        swipeContainer.setRefreshing(refreshing);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built here, after onAttach has stored context, over the shared list.
        adapter = new CartItemAdapter(context, list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cart_screen_updated, container, false);
        initView(view);
        // Each view creation requests fresh cart data. The answer arrives later through
        // setResponse.
        actions.getCartData();
        return view;
    }

    private void initView(View view) {
        name = view.findViewById(R.id.name);
        address_txt = view.findViewById(R.id.address_txt);
        phone_no = view.findViewById(R.id.phone_no);
        address_layout = view.findViewById(R.id.address_layout);
        // Visible by default. populateAddressData hides it when no address is given.
        address_layout.setVisibility(View.VISIBLE);
        _cart_item_lay = view.findViewById(R.id._cart_item_lay);
        empty_cart_lay = view.findViewById(R.id.empty_cart_lay);
        base_cart_screen = view.findViewById(R.id.base_cart_screen_updated);
        swipeContainer = view.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh is handed to the host. SwipeRefreshLayout keeps its indicator
                // spinning until setRefreshing(false) is called.
                actions.onSwipeRefresh();
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        RecyclerView cartItemsList = view.findViewById(R.id.cart_items_listing);
        LinearLayoutManager layoutManager = new LinearLayoutManager(cartItemsList.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        cartItemsList.setLayoutManager(layoutManager);
        cartItemsList.setAdapter(adapter);

        // The empty-cart button leaves the screen by forwarding a back press to the host Activity,
        // so context must be an Activity.
        view.findViewById(R.id.show_now_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).onBackPressed();
            }
        });

    }

    /**
     * Rebuilds the rows from a response. Each shop gives a header row (view type 2) whose
     * productPrice holds the delivery charge, then the shop's items tagged with the shop name,
     * then a footer (view type 3) with the shop total. Example: delivery 5 with items 10 x 2 and 3
     * x 1 gives eachShopTotal 5 + 20 + 3 = 28, so a footer showing 28.0 is added.
     */
    private void populateData(CartResponse response) {
        try {
            // Clearing and notifying first lets the single range insert below describe the whole
            // rebuilt list.
            list.clear();
            adapter.notifyDataSetChanged();
            if (response != null && response.result != null) {
                // Shops are emitted in response order, and each is followed directly by its own
                // items.
                for (CartHeader header : response.result) {
                    //header
                    CartItem cartTotalItem = new CartItem();
                    cartTotalItem.setCurrency(header.getCurrency());
                    // Stored as text such as "5.0" because getTotalCost parses header prices back
                    // into floats.
                    cartTotalItem.setProductPrice("" + header.getDeliveryCharges());
                    cartTotalItem.setProductName(header.getName());
                    cartTotalItem.setViewType(2);
                    float eachShopTotal = header.getDeliveryCharges();
                    list.add(cartTotalItem);
                    if (header.getCartItems() != null) {
                        for (CartItem cartItem1 : header.getCartItems()) {
                            // Product price arrives as a string. A value that does not parse
                            // throws and ends in the outer catch.
                            eachShopTotal = eachShopTotal + (Float.parseFloat(cartItem1.getProductPrice()) * cartItem1.getQuantity());
                            //Mapping sold by with shop
                            cartItem1.setSoldBy(header.getName());
                            list.add(cartItem1);
                        }
                    }
                    // No footer is added when the items add nothing beyond delivery, as with a
                    // shop that has no items or whose items sum to zero. A total of 0 is skipped
                    // as well.
                    if (eachShopTotal != 0 && eachShopTotal != header.getDeliveryCharges()) {
                        //footer
                        cartTotalItem = new CartItem();
                        cartTotalItem.setCurrency(header.getCurrency());
                        cartTotalItem.setTotalPrice(eachShopTotal);
                        cartTotalItem.setShipping_charge("" + header.getDeliveryCharges());
                        cartTotalItem.setProductName(header.getName());
                        cartTotalItem.setViewType(3);
                        list.add(cartTotalItem);
                    }

                }
            }
            adapter.notifyItemRangeInserted(0, list.size());

            String currency_left_1 = "";
            try {
                // Currency comes from the first row, which is a shop header. On an empty list
                // get(0) throws, the catch swallows it, and the suffix stays empty.
                CartItem cartItem = adapter.cartItems.get(0);
                currency_left_1 = "" + (StringUtils.isValid(cartItem.getCurrency()) ? cartItem.getCurrency() : "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Reports the grand total as text, for example "28.0 EUR".
                if (actions != null)
                    actions.setTotalCost(getTotalCost(list) + " " + currency_left_1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Switches between the list and the empty-cart layout, and tells the host whether to
            // show its grand total.
            if (list.size() == 0) {
                if (actions != null)
                    actions.showGrandTotal(false);
                empty_cart_lay.setVisibility(View.VISIBLE);
                _cart_item_lay.setVisibility(View.GONE);
            } else {
                if (actions != null)
                    actions.showGrandTotal(true);
                _cart_item_lay.setVisibility(View.VISIBLE);
                empty_cart_lay.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // Any failure while rebuilding is shown as a server error through the network status
            // view.
            AppLogger.e(TAG, "Error", e);
            base_cart_screen.showServerError();
        }
    }

    /**
     * Sums the grand total from the rows. Product rows (type 1) add quantity times price and
     * header rows (type 2) add their delivery charge. Footers (type 3) are skipped so that shop
     * totals are not counted twice. The example above gives 20 + 3 + 5 = 28. A row that fails to
     * parse stops the loop, and the partial sum reached so far is returned.
     */
    private float getTotalCost(List<CartItem> list) {
        float total = 0f;
        try {
            for (CartItem cartItem : list) {
                if (cartItem.getViewType() == 1) {
                    total = total + (cartItem.getQuantity() * Float.valueOf(cartItem.getProductPrice()));
                } else if (cartItem.getViewType() == 2) {
                    total = total + Float.parseFloat(cartItem.getProductPrice());
                }
            }
        } catch (Exception e) {
            AppLogger.e(TAG, "Error", e);
        }

        return total;
    }

    /**
     * Called by NetworkControlView's retry control. It asks the host to load the cart again.
     */
    @Override
    public void retry() {
        if (actions != null)
            actions.getCartData();
    }

    /**
     * A null address hides the address block. Otherwise it fills in the name, the address and a
     * labelled phone number.
     */
    public void populateAddressData(DAddress address) {
        AppLogger.d(TAG, "populateAddressData :: " + address);
        if (address == null) {
            address_layout.setVisibility(View.GONE);
        } else {
            name.setText(address.firstName + " " + address.lastName);
            address_txt.setText(address.address);
            phone_no.setText(context.getResources().getString(R.string.mobile_number) + " : " + address.phoneNum);
            address_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles the host's answer to a removal request. On success the item also leaves local
     * preferences, the row at position is removed if in range, and totals and layouts are
     * recomputed before a reload is requested. On failure only the server message is shown.
     */
    public void collectItemRemovedResponse(BaseResponse response, String productId, CartItem cartItem, int position) {
        String currency_left_1 = "";
        if (response.getStatus()) {
            LocalPreferences.removeItemFromCart(context, cartItem);
            // Rejects -1, which getAdapterPosition returns for a row no longer bound, and any
            // index past the end.
            if (position > -1 && position < list.size()) {
                list.remove(position);
                adapter.notifyItemRemoved(position);
            }
            try {
                // Reuses the cartItem parameter only to read the first row's currency.
                cartItem = adapter.cartItems.get(0);
                currency_left_1 = "" + (StringUtils.isValid(cartItem.getCurrency()) ? cartItem.getCurrency() : "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The total is recomputed from the remaining rows. Shop header and footer rows stay as
            // they were until the reload.
            if (actions != null)
                actions.setTotalCost(getTotalCost(list) + " " + currency_left_1);
            Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
            if (list.size() > 0) {
                if (actions != null)
                    actions.showGrandTotal(true);
                empty_cart_lay.setVisibility(View.GONE);
                _cart_item_lay.setVisibility(View.VISIBLE);
            } else {
                if (actions != null)
                    actions.showGrandTotal(false);
                empty_cart_lay.setVisibility(View.VISIBLE);
                _cart_item_lay.setVisibility(View.GONE);
            }
            // Asks the host to load the cart again after every successful removal.
            if (actions != null)
                actions.getCartData();
        } else {
            Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adapter over the fragment's list. A row's view type picks its layout: 1 is a product tile, 3
     * is a shop total, and any other value is a shop header.
     */
    class CartItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<CartItem> cartItems;
        private Context context;

        CartItemAdapter(Context context, List<CartItem> cartItems) {
            this.cartItems = cartItems;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            View view;
            if (viewType == 1) {
                // view inflating
                view = LayoutInflater.from(context).inflate(R.layout.cart_tile_new, parent, false);
                viewHolder = new CartHolder(view);
            } else if (viewType == 3) {
                view = LayoutInflater.from(context).inflate(R.layout.item_total_cart_list_new, parent, false);
                viewHolder = new CartTotalHolder(view);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.item_header_cart_list_new, parent, false);
                viewHolder = new CartHeaderHolder(view);
            }

            return viewHolder;
        }

        @Override
        public int getItemViewType(int position) {
            // Reads the fragment's list, which is the same object as cartItems.
            return list.get(position).getViewType();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Dispatch follows the holder class that onCreateViewHolder created for the row's view
            // type.
            if (holder instanceof CartHolder) {
                ((CartHolder) holder).bindValues(cartItems.get(position), position, holder);
            } else if (holder instanceof CartHeaderHolder) {
                ((CartHeaderHolder) holder).bindValues(cartItems.get(position));
            } else if (holder instanceof CartTotalHolder) {
                ((CartTotalHolder) holder).bindValues(cartItems.get(position));
            }
        }

        @Override
        public int getItemCount() {
            return cartItems.size();
        }


        /**
         * Footer row that shows a shop's delivery charge and total.
         */
        class CartTotalHolder extends RecyclerView.ViewHolder {
            private TextView rate;
            private TextView total_value;

            public CartTotalHolder(View itemView) {
                super(itemView);
                rate = itemView.findViewById(R.id.rate);
                total_value = itemView.findViewById(R.id.total_value);
            }

            void bindValues(CartItem cartItem) {
                // Rate shows the shipping_charge string set in populateData, for example "5.0
                // EUR".
                rate.setText(cartItem.getShipping_charge() + " " + cartItem.getCurrency());
                // Footer rows built in populateData set a total price but no quantity. When a
                // quantity is present, the total is multiplied by it.
                if (cartItem.getQuantity() != null) {
                    total_value.setText(((cartItem.getTotalPrice()) * cartItem.getQuantity()) + cartItem.getCurrency());
                } else {
                    total_value.setText(cartItem.getTotalPrice() + cartItem.getCurrency());
                }
            }
        }

        /**
         * Header row that shows only the shop name stored in productName.
         */
        class CartHeaderHolder extends RecyclerView.ViewHolder {
            private TextView header_name;

            public CartHeaderHolder(View itemView) {
                super(itemView);
                header_name = itemView.findViewById(R.id.header_name);
            }

            void bindValues(CartItem cartItem) {
                header_name.setText("" + cartItem.getProductName());
            }
        }

        /**
         * Product tile with a quantity spinner, plus and minus buttons, a remove action and the
         * product image.
         */
        class CartHolder extends RecyclerView.ViewHolder {
            private Spinner qty_spinner;
            private TextView qty_left;
            private TextView prod_title;
            private TextView prod_size;
            private TextView prod_qty;
            private TextView prod_price;
            private ImageView prod_img;
            private ImageView increase_qty;
            private ImageView reduce_qty;
            private View remove_from_cart;
            private View edit_cart_item;
            private TextView shipping_charges;
            private View qty_lay;

            public CartHolder(View itemView) {
                super(itemView);
                qty_spinner = itemView.findViewById(R.id.qty_spinner);
                qty_left = itemView.findViewById(R.id.qty_left);
                qty_lay = itemView.findViewById(R.id.qty_lay);
                prod_title = itemView.findViewById(R.id.prod_title);
                prod_size = itemView.findViewById(R.id.prod_size);
                prod_qty = itemView.findViewById(R.id.prod_qty);
                prod_price = itemView.findViewById(R.id.prod_price);
                prod_img = itemView.findViewById(R.id.prod_img);
                increase_qty = itemView.findViewById(R.id.increase_qty);
                reduce_qty = itemView.findViewById(R.id.reduce_qty);
                remove_from_cart = itemView.findViewById(R.id.remove_from_cart);
                edit_cart_item = itemView.findViewById(R.id.edit_cart_item);
                shipping_charges = itemView.findViewById(R.id.shipping_charges);
            }


            /**
             * Binds one product row. Every listener is attached again on each bind because holders
             * are recycled across rows.
             */
            void bindValues(final CartItem cartItem, final int pos, RecyclerView.ViewHolder viewHolder) {
                // soldBy was set to the shop name in populateData.
                prod_size.setText("Sold By : " + cartItem.getSoldBy());
                remove_from_cart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the position at click time rather than pos, because earlier
                        // removals shift rows without rebinding this one.
                        if (actions != null)
                            actions.removeItemFromCart(cartItem.getProductId(), cartItem, viewHolder.getAdapterPosition());
                    }
                });
                edit_cart_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppLogger.i(TAG, "Not implemented yet");
                    }
                });
                prod_title.setText(cartItem.getProductName());
                shipping_charges.setText(viewHolder.itemView.getContext().getString(R.string.shipping_charges) + ": " + cartItem.getShipping_charge());
                // The shipping text is filled in but kept hidden.
                shipping_charges.setVisibility(View.GONE);
                prod_price.setText(cartItem.getProductPrice() + " " + (StringUtils.isValid(cartItem.getCurrency()) ? cartItem.getCurrency() : ""));

                //Adding values to spinner and max to 10 if more items are available
                final ArrayList<String> qtyList = new ArrayList<>();
                // The spinner offers 1 to quantity, capped at 10. Example: quantity 4 gives "1" to
                // "4" plus the hint "Only 4 units left", while quantity 12 gives "1" to "10" and
                // no hint.
                int listSize = 10;
                if (cartItem.getQuantity() < 10) {
                    listSize = cartItem.getQuantity();
                    qty_left.setText("Only " + cartItem.getQuantity() + " units left");
                } else {
                    qty_left.setText("");
                }
                for (int i = 1; i <= listSize; i++) {
                    qtyList.add("" + i);
                }
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, qtyList);
                // Detaching the old listener before swapping adapters keeps a recycled holder's
                // previous listener from reacting to the new adapter.
                qty_spinner.setOnItemSelectedListener(null);
                qty_spinner.setAdapter(dataAdapter);
                // Posted so that the selection is applied after the spinner has taken its new
                // adapter.
                qty_spinner.post(new Runnable() {
                    @Override
                    public void run() {
                        int spinnerPosition = qtyList.indexOf("" + cartItem.getQuantity());
                        qty_spinner.setSelection(spinnerPosition);
                    }
                });
                qty_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                        // The selection event fired by the initial setSelection maps back to the
                        // current quantity and must not send an update. Example: position 2 means
                        // quantity 3.
                        // A quantity missing from the list leaves the spinner on position 0.
                        if (position + 1 == cartItem.getQuantity()
                                || (position == 0 && qtyList.indexOf("" + cartItem.getQuantity()) < 0)) {
                            return;
                        }
                        // Sends the picked value as the new absolute quantity.
                        updateCartItem(pos, Integer.parseInt("" + qty_spinner.getSelectedItem()), cartItem);
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {}
                });
                if (StringUtils.isValid("" + cartItem.getQuantity())) {
                    qty_lay.setVisibility(View.VISIBLE);
                    prod_qty.setText("" + cartItem.getQuantity());
                    // Minus stops at 1 with a shake. Otherwise it asks for quantity - 1.
                    reduce_qty.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int quantity = cartItem.getQuantity();
                            if (quantity == 1) {
                                Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
                                prod_qty.startAnimation(shake);
                            } else {
                                updateCartItem(pos, quantity, cartItem, false);
                                AppLogger.i(TAG, "Reduce");
                            }
                        }
                    });
                    // Plus stops at getMaxQuantity with a shake. Otherwise it asks for quantity +
                    // 1.
                    increase_qty.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int quantity = cartItem.getQuantity();
                            if (quantity == cartItem.getMaxQuantity()) {
                                Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
                                prod_qty.startAnimation(shake);
                            } else {
                                updateCartItem(pos, quantity, cartItem, true);
                                AppLogger.i(TAG, "Increase");
                            }
                        }
                    });
                } else {
                    qty_lay.setVisibility(View.INVISIBLE);
                }

                // Loads the product image by name into the tile, and shows the loading image while
                // pending or on failure.
                GlideApp.with(context)
                        .asBitmap()
                        .load("https://images.example/products/" + cartItem.getImageName())
                        .placeholder(R.mipmap.image_loading)
                        .error(R.mipmap.image_loading)
                        .into(prod_img);
            }

            /**
             * Steps the quantity by one and sends it as the new absolute amount, so 3 with
             * isIncrease true sends "4". Every outcome asks the host to reload the cart, so the
             * row ends up showing the server's value. Success also records an add-to-cart
             * analytics event.
             */
            private void updateCartItem(int pos, int quantity, CartItem cartItem, boolean isIncrease) {
                if (isIncrease)
                    quantity = quantity + 1;
                else
                    quantity = quantity - 1;
                // A final copy is needed because quantity is reassigned, and the anonymous
                // callback can only capture effectively final locals.
                final int selected_quantity = quantity;
                ServiceManager.INSTANCE.userAddToCart(context, cartItem.getProductId(), "" + quantity,
                        cartItem.getShopId(), new CallBack2<BaseResponse>() {
                            @Override
                            public void onLoadingStarted() {
                                // A progress dialog covers the request between onLoadingStarted
                                // and onLoadingEnd.
                                DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
                            }

                            @Override
                            public void onLoadingEnd() {
                                DialogUtils.hideApiProgress();
                            }

                            @Override
                            public void onSuccess(BaseResponse baseResponse, String responseBody) {
                                if (actions != null) {
                                    actions.getCartData();
                                    // The event records the new quantity, not the one shown before
                                    // the change.
                                    EventGenerator.INSTANCE.addToCart(LocalPreferences.getUser(context).getUserID(), cartItem.productName, cartItem.currency, cartItem.productPrice, null, "" + selected_quantity);
                                }
                            }

                            @Override
                            public void onError(int statusCode, String errorMessage) {
                                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                                if (actions != null)
                                    actions.getCartData();
                            }

                            @Override
                            public void fallingInUnknownException() {
                                if (actions != null)
                                    actions.getCartData();
                            }

                            @Override
                            public void networkConnectivityNotFound() {
                                if (actions != null)
                                    actions.getCartData();
                            }
                        });
            }

            /**
             * Same request as above, but the quantity picked in the spinner is sent unchanged.
             */
            private void updateCartItem(int pos, int quantity, CartItem cartItem) {
                ServiceManager.INSTANCE.userAddToCart(context, cartItem.getProductId(), "" + quantity,
                        cartItem.getShopId(), new CallBack2<BaseResponse>() {
                            @Override
                            public void onLoadingStarted() {
                                DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
                            }

                            @Override
                            public void onLoadingEnd() {
                                DialogUtils.hideApiProgress();
                            }

                            @Override
                            public void onSuccess(BaseResponse baseResponse, String responseBody) {
                                if (actions != null) {
                                    actions.getCartData();
                                    // quantity is an unassigned parameter here, so the callback
                                    // can capture it without a copy.
                                    EventGenerator.INSTANCE.addToCart(LocalPreferences.getUser(context).getUserID(), cartItem.productName, cartItem.currency, cartItem.productPrice, null, "" + quantity);
                                }
                            }

                            @Override
                            public void onError(int statusCode, String errorMessage) {
                                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                                if (actions != null)
                                    actions.getCartData();
                            }

                            @Override
                            public void fallingInUnknownException() {
                                if (actions != null)
                                    actions.getCartData();
                            }

                            @Override
                            public void networkConnectivityNotFound() {
                                if (actions != null)
                                    actions.getCartData();
                            }
                        });
            }
        }

    }

    /**
     * Callbacks the host implements: a removal request with the row's current position, cart
     * loading, the grand total's text and visibility, and pull-to-refresh.
     */
    public interface Actions {
        void removeItemFromCart(String productId, CartItem cartItem, int adapterPosition);

        void getCartData();

        void setTotalCost(String totalCost);

        void showGrandTotal(boolean show);

        void onSwipeRefresh();
    }
}
