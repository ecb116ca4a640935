/*
 * Shows the user's cart as one vertical list that is grouped by shop. getCartData fetches the
 * cart, and populateData flattens each shop into a header row (view type 2), its item rows (type
 * 1) and an optional total row (type 3). All of them go into the single list that the fragment and
 * its inner adapter share. Changing a quantity, removing an item or moving it to the wish list
 * sends a request and then calls getCartData again, so the list is rebuilt from the server reply.
 * The host activity is cast on attach and receives the running total, the empty-cart signal and
 * the validation result.
 */
package com.dradato.ui.user.cartscreen;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dradato.R;
import com.dradato.networking.CallBack2;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.BaseResponse;
import com.dradato.networking.response.CartResponse;
import com.dradato.networking.response.ValidateProductsResponse;
import com.dradato.ui.GlideApp;
import com.dradato.ui.user.CartApp;
import com.dradato.ui.user.CartHeader;
import com.dradato.ui.user.CartItem;
import com.dradato.ui.user.DAddress;
import com.dradato.ui.user.analytics.EventGenerator;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.LocalPreferences;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartScreenN extends Fragment {

    public static final String TAG = CartScreenN.class.getSimpleName();
    /**
     * Host activity as ICartApp. It is null before onAttach and after onDetach, and it is called
     * only from network replies.
     */
    private ICartApp mCallback;
    private Context context;
    private LinearLayout __cart_lay;
    /**
     * The one backing list for the screen. The adapter stores this same reference, so clearing it
     * or adding to it here changes the adapter's data directly, followed by the matching notify
     * call.
     */
    private List<CartItem> list = new ArrayList<>();
    private CartItemAdapter adapter;
    private RelativeLayout empty_cart_lay, address_layout;
    private TextView name, address_txt, phone_no;

    /**
     * Creates the fragment with no arguments bundle. All of its data comes from the cart request
     * made in onCreateView.
     */
    public static CartScreenN getInstance() {
        CartScreenN fragment = new CartScreenN();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The context is cast to CartApp. A host of any other class fails here with a
        // ClassCastException whose message names ICartApp.
        try {
            mCallback = (CartApp) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement ICartApp");
        }

        this.context = context;
        // The adapter is built here, before onCreateView attaches it to the RecyclerView, so
        // onAttach must run first.
        this.adapter = new CartItemAdapter(context, list);

    }

    /**
     * Returns the live list, not a copy. Changes a caller makes show up in the adapter but send no
     * notify call.
     */
    public List<CartItem> getList() {
        return list;
    }

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cart_screen_n, container, false);

        __cart_lay = (LinearLayout) view.findViewById(R.id.__cart_lay);
        empty_cart_lay = (RelativeLayout) view.findViewById(R.id.empty_cart_lay);
        address_layout = (RelativeLayout) view.findViewById(R.id.address_layout);
        name = (TextView) view.findViewById(R.id.name);
        address_txt = (TextView) view.findViewById(R.id.address_txt);
        phone_no = (TextView) view.findViewById(R.id.phone_no);

        // This button triggers the host activity's back press, so it leaves the screen just as the
        // system back key would.
        view.findViewById(R.id.show_now_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) CartScreenN.this.context).onBackPressed();
            }
        });

        RecyclerView list_cart = (RecyclerView) view.findViewById(R.id._list_cart);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(list_cart.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        list_cart.setLayoutManager(linearLayoutManager);
        list_cart.setAdapter(adapter);
        // The cart is fetched again each time the view is created, including when the fragment
        // comes back from the back stack.
        getCartData();
        return view;
    }

    @Override
    public void onDetach() {
        // Callbacks that arrive after detach read mCallback as null. The catches in populateData
        // and validateProducts absorb that, and the remove and move-to-wish-list replies skip the
        // total.
        mCallback = null;
        super.onDetach();
    }

    /**
     * Shows the loading dialog around the request and hands a successful reply to populateData.
     * The three failure callbacks do nothing, so the list and layout visibility stay as they were.
     */
    public void getCartData() {
        ServiceManager.INSTANCE.getUserCart(context, true, new CallBack2<CartResponse>() {
            @Override
            public void onLoadingStarted() {
                DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
            }

            @Override
            public void onLoadingEnd() {
                DialogUtils.hideApiProgress();
            }

            @Override
            public void onSuccess(CartResponse response, String info) {
                populateData(response);
            }

            @Override
            public void fallingInUnknownException() {

            }

            @Override
            public void networkConnectivityNotFound() {

            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }

    /**
     * A null address hides the address block. Otherwise the block shows "first last", the address
     * line and the phone number after the mobile-number label. The views are assigned in
     * onCreateView, so this must not be called before it.
     */
    public void setAddress(DAddress address) {
        if (address == null) {
            address_layout.setVisibility(View.GONE);
        } else {
            address_layout.setVisibility(View.VISIBLE);
            name.setText(address.firstName + " " + address.lastName);
            address_txt.setText(address.address);
            phone_no.setText(context.getResources().getString(R.string.mobile_number) + " : " + address.phoneNum);
        }

    }

    /**
     * Rebuilds the list from scratch on every reply. Example: a shop with delivery charge 5 and
     * items priced "10" x2 and "3" x1 gives a header row priced 5, two item rows, and a total row
     * of 5 + 20 + 3 = 28. An empty or null result shows the empty-cart layout and tells the host
     * instead.
     */
    private void populateData(CartResponse response) {
        try {
            list.clear();
            // The clear is announced before the new rows are inserted, so the RecyclerView drops
            // the old rows instead of mixing them with the insert range below.
            adapter.notifyDataSetChanged();
            String symbol = "";
            if (response != null && response.result != null && response.result.size() > 0) {


                float totalPrice = 0;
                for (CartHeader cartHeader : response.result) {

                    // header row (view type 2) carries the shop's delivery charges
                    CartItem cartHeaderModel = new CartItem();
                    cartHeaderModel.setCurrency(cartHeader.getCurrency());
                    cartHeaderModel.setProductPrice(cartHeader.getDeliveryCharges() + "");
                    cartHeaderModel.setProductName(cartHeader.getName());
                    cartHeaderModel.setViewType(2);
                    // The running sum restarts at each shop's delivery charge, so every total row
                    // covers only its own shop.
                    totalPrice = cartHeader.getDeliveryCharges();
                    list.add(cartHeaderModel);
                    if (cartHeader.getCartItems() != null) {
                        for (CartItem item : cartHeader.getCartItems()) {
                            // A null or non-numeric price makes parseFloat throw, and a null boxed
                            // quantity throws when it is unboxed. The outer catch then logs the
                            // error and leaves the list partly built.
                            totalPrice += Float.parseFloat(item.getProductPrice()) * item.quantity;
                            list.add(item);
                        }
                    }

                    // total row (view type 3) only when the shop has priced items
                    if (totalPrice != 0 && totalPrice != cartHeader.getDeliveryCharges()) {
                        // Example: delivery 5 with no items leaves the sum at 5, which equals the
                        // charge, so no total row is added. Delivery 0 with only zero-priced items
                        // leaves 0, which is skipped too.
                        CartItem cartTotalModel = new CartItem();
                        cartTotalModel.setCurrency(cartHeader.getCurrency());
                        cartTotalModel.setTotalPrice(totalPrice);
                        cartTotalModel.setShipping_charge(cartHeader.getDeliveryCharges() + "");
                        cartTotalModel.setProductName(cartHeader.getName());
                        cartTotalModel.setViewType(3);
                        list.add(cartTotalModel);
                    }

                }


                // The inserted range counts every row added: headers, items and totals.
                adapter.notifyItemRangeInserted(0, list.size());


                try {
                    // When the result is non-empty the first row is always the first shop's
                    // header, so the grand total uses that shop's currency for every shop.
                    CartItem item = (CartItem) adapter.cartItems.get(0);

                    symbol = "" + (StringUtils.isValid(item.getCurrency()) ? item.getCurrency() : "");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // The grand total comes from the whole list, not from the per-shop sums above.
                    // After detach mCallback is null, and the resulting exception is caught here
                    // so the layouts below are still updated.
                    mCallback.setTotalPrice(getTotalCost(list) + " " + symbol);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                __cart_lay.setVisibility(View.VISIBLE);
                empty_cart_lay.setVisibility(View.GONE);
            } else {
                empty_cart_lay.setVisibility(View.VISIBLE);
                __cart_lay.setVisibility(View.GONE);
                mCallback.onCartEmpty();
                AppLogger.d(TAG, "Falling in condition");
            }
        } catch (Exception e) {
            AppLogger.e(TAG, "Error", e);
        }

    }


    /**
     * Adds quantity x price for item rows and the stored delivery charge for header rows. It skips
     * total rows so their sums are not counted twice. Example: one shop with header 5 and items 2
     * x 10 and 1 x 3 gives 28, and a second shop adds its own header and items. If a price fails
     * to parse, the sum built so far is returned.
     */
    private float getTotalCost(List<CartItem> items) {
        float totalPrice = 0;
        try {
            for (CartItem item : items) {
                if (item.getViewType() == 1) {
                    totalPrice += item.getQuantity() * Float.valueOf(item.getProductPrice());
                } else if (item.getViewType() == 2) {
                    totalPrice += Float.parseFloat(item.getProductPrice());
                }
            }

        } catch (Exception e) {
            AppLogger.e(TAG, "Error", e);
        }

        return totalPrice;
    }

    /**
     * Collects every item row as productId, quantity (sent as a string) and shopId, then sends the
     * array for checking. The array is returned at once, before the reply arrives. If building the
     * JSON throws, the method returns null and no request is sent.
     */
    public JSONArray validateProducts() {
        try {
            JSONArray jsonArray = new JSONArray();
            for (CartItem item : list) {
                if (item.getViewType() == 1) {
                    JSONObject object = new JSONObject();
                    object.put("productId", item.productId);
                    object.put("quantity", item.quantity + "");
                    object.put("shopId", item.shopId);
                    jsonArray.put(object);
                }
            }
            ServiceManager.INSTANCE.userValidateProducts(context, jsonArray, new CallBack2<ValidateProductsResponse>() {
                @Override
                public void onLoadingStarted() {
                    DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
                }

                @Override
                public void onLoadingEnd() {
                    DialogUtils.hideApiProgress();
                }

                @Override
                public void onSuccess(ValidateProductsResponse response, String info) {
                    try {
                        ValidateProductsResponse.Product status = null;
                        // Stops at the first product whose status is false. Only when every
                        // product passes does the host receive the response through
                        // validationResponse.
                        for (ValidateProductsResponse.Product p : response.result.product_list) {
                            if (!p.status) {
                                status = p;
                                break;
                            }
                        }
                        if (status != null) {
                            // If no row matches the failed product id, getCartItemFromId returns
                            // null. The resulting exception is caught and logged, so no alert is
                            // shown.
                            DialogUtils.showResponseAlert("Product not stock : " + getCartItemFromId(status.productId).getProductName(), ResourceManager.loadString(context, R.string.okay_txt), null, null, null);
                        } else {
                            mCallback.validationResponse(response);
                        }
                    } catch (Exception e) {
                        AppLogger.e(TAG, "Error", e);
                    }
                }

                @Override
                public void fallingInUnknownException() {

                }

                @Override
                public void networkConnectivityNotFound() {

                }

                @Override
                public void onError(int code, String message) {

                }
            });
            return jsonArray;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Linear search that returns the first row whose product id matches. It returns null when
     * nothing matches, or when id is null, because the exception that id.equals then throws is
     * caught.
     */
    private CartItem getCartItemFromId(String id) {
        CartItem returnItem = null;
        try {
            for (int i = 0; i < list.size(); i++) {
                // Header and total rows have no product id.
                if (id.equals(list.get(i).getProductId())) {
                    returnItem = list.get(i);
                    break;
                }
            }
        } catch (Exception e) {
            AppLogger.e(TAG, "Error", e);
        }

        return returnItem;
    }

    /**
     * Maps view type 1 to an item tile and 3 to a total row. Any other type, including 2, inflates
     * the header layout.
     */
    class CartItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private List<CartItem> cartItems;

        CartItemAdapter(Context context, List<CartItem> cartItems) {
            this.cartItems = cartItems;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (viewType == 1) {
                View v = LayoutInflater.from(context).inflate(R.layout.cart_tile_new, parent, false);
                return new CartHolder(v);
            } else if (viewType == 3) {
                View v = LayoutInflater.from(context).inflate(R.layout.item_total_cart_list_new, parent, false);
                return new CartTotalHolder(v);
            } else {
                View v = LayoutInflater.from(context).inflate(R.layout.item_header_cart_list_new, parent, false);
                return new CartHeaderHolder(v);
            }

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Dispatches on the holder's class, which onCreateViewHolder chose from the row's view
            // type.
            if (holder instanceof CartHolder)
                ((CartHolder) holder).bindValues(cartItems.get(position), position, holder);
            else if (holder instanceof CartHeaderHolder)
                ((CartHeaderHolder) holder).bindValues(cartItems.get(position));
            else if (holder instanceof CartTotalHolder)
                ((CartTotalHolder) holder).bindValues(cartItems.get(position));

        }

        @Override
        public int getItemViewType(int position) {
            // Reads the fragment's list rather than cartItems. Both refer to the same object
            // because the adapter was built with list.
            return list.get(position).getViewType();
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class CartHeaderHolder extends RecyclerView.ViewHolder {

            private TextView header_name;


            public CartHeaderHolder(View itemView) {
                super(itemView);

                header_name = (TextView) itemView.findViewById(R.id.header_name);

            }

            void bindValues(CartItem cartItem) {
                // Prefixing an empty string means a null shop name is shown as the text "null"
                // instead of throwing.
                header_name.setText("" + cartItem.getProductName());
            }
        }

        class CartTotalHolder extends RecyclerView.ViewHolder {

            private TextView rate, total_value;


            public CartTotalHolder(View itemView) {
                super(itemView);

                rate = (TextView) itemView.findViewById(R.id.rate);
                total_value = (TextView) itemView.findViewById(R.id.total_value);

            }

            void bindValues(CartItem cartItem) {
                rate.setText(cartItem.getShipping_charge() + " " + cartItem.getCurrency());
                // populateData sets no quantity on total rows. If one is present, the shown value
                // is total x quantity. The currency is appended with no space here, unlike in the
                // rate text.
                if (cartItem.quantity != null)
                    total_value.setText(cartItem.getTotalPrice() * cartItem.quantity + cartItem.getCurrency());
                else
                    total_value.setText("" + cartItem.getTotalPrice() + cartItem.getCurrency());

            }
        }

        class CartHolder extends RecyclerView.ViewHolder {

            private TextView prod_title, prod_size, prod_qty, prod_price, shipping_charges, add_to_wishlist, qty_left;
            private FrameLayout base_cart_title;
            private Spinner qty_spinner;
            private ImageView prod_img, increase_qty, reduce_qty;
            private View remove_from_cart, edit_cart_item, qty_lay;

            public CartHolder(View itemView) {
                super(itemView);
                base_cart_title = (FrameLayout) itemView.findViewById(R.id.base_cart_title);
                qty_spinner = (Spinner) itemView.findViewById(R.id.qty_spinner);
                qty_left = (TextView) itemView.findViewById(R.id.qty_left);
                qty_lay = (View) itemView.findViewById(R.id.qty_lay);
                prod_title = (TextView) itemView.findViewById(R.id.prod_title);
                prod_size = (TextView) itemView.findViewById(R.id.prod_size);
                prod_qty = (TextView) itemView.findViewById(R.id.prod_qty);
                prod_price = (TextView) itemView.findViewById(R.id.prod_price);
                prod_img = (ImageView) itemView.findViewById(R.id.prod_img);
                increase_qty = (ImageView) itemView.findViewById(R.id.increase_qty);
                reduce_qty = (ImageView) itemView.findViewById(R.id.reduce_qty);
                remove_from_cart = itemView.findViewById(R.id.remove_from_cart);
                add_to_wishlist = (TextView) itemView.findViewById(R.id.add_to_wishlist);
                edit_cart_item = itemView.findViewById(R.id.edit_cart_item);
                shipping_charges = (TextView) itemView.findViewById(R.id.shipping_charges);
            }

            /**
             * Called on every bind, because holders are recycled. Listeners are set again each
             * time so that they capture this row's item. The remove and wish-list clicks read
             * getAdapterPosition when clicked, so they target the row's current position. That
             * position is -1 when the holder has no position, which the range checks in
             * removeFromCart and moveToWishList reject.
             */
            void bindValues(CartItem cartItem, int pos, RecyclerView.ViewHolder holder) {


                if (StringUtils.isValid(cartItem.getSoldBy())) {
                    prod_size.setText(CartItemAdapter.this.context.getResources().getString(R.string.sold_by) + " : " + cartItem.getSoldBy());
                } else {
                    prod_size.setText("");
                }

                remove_from_cart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeFromCart(cartItem.getProductId(), cartItem, holder.getAdapterPosition());
                    }
                });

                add_to_wishlist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moveToWishList(cartItem.getProductId(), cartItem, holder.getAdapterPosition());
                    }
                });

                edit_cart_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppLogger.i(TAG, "Not implemented yet");
                    }
                });

                prod_title.setText(cartItem.getProductName());
                // The shipping text is filled in, but the next line always hides it on item rows.
                shipping_charges.setText(holder.itemView.getContext().getString(R.string.shipping_charges) + ": " + cartItem.getShipping_charge());
                shipping_charges.setVisibility(View.GONE);
                prod_price.setText(cartItem.getProductPrice() + " " + (StringUtils.isValid(cartItem.getCurrency()) ? cartItem.getCurrency() : ""));

                List list = new ArrayList();

                // spinner offers at most 10 units, fewer when stock is lower
                int count = 10;

                // Example: a maximum of 3 gives entries 1 to 3 and an "only 3 units left" label. A
                // maximum of 12 gives entries 1 to 10 and clears the label. A maximum of 0 or less
                // leaves the spinner empty.
                if (cartItem.getMaxQuantity() < 10) {
                    count = cartItem.getMaxQuantity();
                    qty_left.setText(CartItemAdapter.this.context.getResources().getString(R.string.only_txt) + " " + cartItem.getMaxQuantity() + " " + CartItemAdapter.this.context.getResources().getString(R.string.units_left));
                } else {
                    qty_left.setText("");
                }

                for (int i = 1; i <= count; ++i) {
                    list.add(i + "");
                }
                ArrayAdapter adapter = new ArrayAdapter(CartItemAdapter.this.context, android.R.layout.simple_spinner_item, list);

                // The old listener is removed before the new adapter is set. This keeps a recycled
                // holder from firing the previous row's listener, with that row's item, while the
                // spinner is being reset.
                qty_spinner.setOnItemSelectedListener(null);
                qty_spinner.setAdapter(adapter);
                // The selection is posted so that it runs after the spinner lays out its new
                // adapter. indexOf returns -1 when the quantity is not among the entries.
                qty_spinner.post(() -> {
                    qty_spinner.setSelection(list.indexOf(cartItem.getQuantity() + ""));
                });

                qty_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // Spinner entries start at "1", so position p means quantity p + 1. The
                        // initial posted selection lands on the current quantity and returns here,
                        // so no request is sent for it; a quantity above the entries (stock has
                        // dropped) selects no entry (-1), which is no choice either.
                        if (position < 0 || position + 1 == cartItem.getQuantity()) return;

                        // Sends the chosen entry as the new absolute quantity through the
                        // two-argument-plus-item overload.
                        updateCartItem(pos, Integer.parseInt(qty_spinner.getSelectedItem() + ""), cartItem);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // INVISIBLE keeps the quantity controls' space in the tile, so rows without a
                // quantity line up with the others.
                if (StringUtils.isValid(cartItem.getQuantity() + "")) {
                    qty_lay.setVisibility(View.VISIBLE);
                    prod_qty.setText(cartItem.getQuantity() + "");
                    reduce_qty.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int count = cartItem.getQuantity();
                            // Quantity cannot go below 1 this way. The count shakes instead, and
                            // removal goes through the remove button.
                            if (count == 1) {
                                Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
                                prod_qty.startAnimation(shake);
                                return;
                            } else {
                                updateCartItem(pos, count, cartItem, false);
                                AppLogger.i(TAG, "Reduce");
                            }
                        }
                    });

                    increase_qty.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int count = cartItem.getQuantity();
                            // Stops at the stock maximum with the same shake. Below it, the
                            // request asks for one more unit.
                            if (count == cartItem.getMaxQuantity()) {
                                Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
                                prod_qty.startAnimation(shake);
                                return;
                            } else {
                                updateCartItem(pos, count, cartItem, true);
                                AppLogger.i(TAG, "Increase");
                            }
                        }
                    });

                } else {
                    qty_lay.setVisibility(View.INVISIBLE);
                }

                // Glide loads the image by name from a fixed base path. The loading image is used
                // both as the placeholder and on error.
                GlideApp.with(CartItemAdapter.this.context)
                        .asBitmap()
                        .load("https://images.example/products/" + cartItem.getImageName())
                        .placeholder(R.mipmap.image_loading)
                        .error(R.mipmap.image_loading)
                        .into(prod_img);

            }

            /**
             * Moves the current quantity up or down by one and sends the resulting absolute
             * quantity, not a change amount. Example: quantity 3 with isUpdate false sends "2".
             * Every outcome reloads the cart so the rows match the server. Success also records an
             * add-to-cart event with the new quantity, and an error shows the server's message.
             */
            private void updateCartItem(int i, int count, CartItem item, boolean isUpdate) {
                if (isUpdate) {
                    ++count;
                } else {
                    --count;
                }
                // A final copy is needed so the inner callback can report the adjusted quantity.
                final int qty = count;
                ServiceManager.INSTANCE.userAddToCart(CartItemAdapter.this.context, item.getProductId(), count + "", item.getShopId(), new CallBack2<BaseResponse>() {
                    @Override
                    public void onLoadingStarted() {
                        DialogUtils.showApiProgress(ResourceManager.loadString(CartItemAdapter.this.context, R.string.loading_message));
                    }

                    @Override
                    public void onLoadingEnd() {
                        DialogUtils.hideApiProgress();
                    }

                    @Override
                    public void onSuccess(BaseResponse response, String info) {
                        getCartData();
                        // The event uses the item's fields as they were before the reload, with
                        // its unit price rather than a line total.
                        EventGenerator.INSTANCE.addToCart(LocalPreferences.getUser(CartItemAdapter.this.context).getUserID(), item.productName, item.currency, item.productPrice, null, qty + "");
                    }

                    @Override
                    public void fallingInUnknownException() {
                        getCartData();
                    }

                    @Override
                    public void networkConnectivityNotFound() {
                        getCartData();
                    }

                    @Override
                    public void onError(int code, String message) {
                        Toast.makeText(CartItemAdapter.this.context, message, Toast.LENGTH_SHORT).show();
                        getCartData();
                    }
                });
            }

            /**
             * Sends count exactly as given. The spinner uses this overload because it already
             * supplies the target quantity. The callbacks match the other overload.
             */
            private void updateCartItem(int i, int count, CartItem item) {
                final int qty = count;

                ServiceManager.INSTANCE.userAddToCart(CartItemAdapter.this.context, item.getProductId(), count + "", item.getShopId(), new CallBack2<BaseResponse>() {
                    @Override
                    public void onLoadingStarted() {
                        DialogUtils.showApiProgress(ResourceManager.loadString(CartItemAdapter.this.context, R.string.loading_message));
                    }

                    @Override
                    public void onLoadingEnd() {
                        DialogUtils.hideApiProgress();
                    }

                    @Override
                    public void onSuccess(BaseResponse response, String info) {
                        getCartData();
                        EventGenerator.INSTANCE.addToCart(LocalPreferences.getUser(CartItemAdapter.this.context).getUserID(), item.productName, item.currency, item.productPrice, null, qty + "");
                    }

                    @Override
                    public void fallingInUnknownException() {
                        getCartData();
                    }

                    @Override
                    public void networkConnectivityNotFound() {
                        getCartData();
                    }

                    @Override
                    public void onError(int code, String message) {
                        Toast.makeText(CartItemAdapter.this.context, message, Toast.LENGTH_SHORT).show();
                        getCartData();
                    }
                });
            }
        }
    }

    /**
     * On a true status, drops the item from the locally stored cart and removes its row at once.
     * It then refreshes the host total and the layouts and reloads the whole cart. A false status
     * only shows the server message. This request shows no loading dialog, and network failures
     * pass silently.
     */
    private void removeFromCart(String productId, CartItem cartItem, int pos) {
        ServiceManager.INSTANCE.userRemoveFromCart(context, productId, cartItem.getShopId(), new CallBack2<BaseResponse>() {
            @Override
            public void onLoadingStarted() {

            }

            @Override
            public void onLoadingEnd() {

            }

            @Override
            public void onSuccess(BaseResponse response, String info) {
                String symbol = "";
                if (response.getStatus()) {
                    LocalPreferences.removeItemFromCart(context, cartItem);
                    // The range check rejects -1 and positions that are no longer in the list
                    // after earlier removals.
                    if (pos > -1 && pos < list.size()) {
                        list.remove(pos);
                        adapter.notifyItemRemoved(pos);
                    }

                    try {
                        // When the last row has just been removed, get(0) throws. The exception is
                        // caught, and the total is then reported with no currency.
                        CartItem item = (CartItem) adapter.cartItems.get(0);
                        symbol = "" + (StringUtils.isValid(item.getCurrency()) ? item.getCurrency() : "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (mCallback != null) mCallback.setTotalPrice(getTotalCost(list) + " " + symbol);
                    Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();

                    if (list.size() > 0) {
                        empty_cart_lay.setVisibility(View.GONE);
                        __cart_lay.setVisibility(View.VISIBLE);
                    } else {
                        empty_cart_lay.setVisibility(View.VISIBLE);
                        __cart_lay.setVisibility(View.GONE);
                    }
                    // Until this reload lands, the shop's header and total rows stay in place even
                    // if their last item was removed. The reload then rebuilds them from the
                    // server.
                    getCartData();

                } else {
                    Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void fallingInUnknownException() {

            }

            @Override
            public void networkConnectivityNotFound() {

            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }

    /**
     * Works like removeFromCart but calls the wish-list endpoint. On success the item is also
     * removed from the locally stored cart, because it leaves the cart.
     */
    private void moveToWishList(String productId, CartItem cartItem, int pos) {
        ServiceManager.INSTANCE.moveToWishList(context, productId, cartItem.getShopId(), new CallBack2<BaseResponse>() {
            @Override
            public void onLoadingStarted() {

            }

            @Override
            public void onLoadingEnd() {

            }

            @Override
            public void onSuccess(BaseResponse response, String info) {
                String symbol = "";
                if (response.getStatus()) {
                    LocalPreferences.removeItemFromCart(context, cartItem);
                    // Same position check as in removal: a stale or -1 position skips the local
                    // row removal, and the reload below corrects the list.
                    if (pos > -1 && pos < list.size()) {
                        list.remove(pos);
                        adapter.notifyItemRemoved(pos);
                    }

                    try {
                        CartItem item = (CartItem) adapter.cartItems.get(0);
                        symbol = "" + (StringUtils.isValid(item.getCurrency()) ? item.getCurrency() : "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (mCallback != null) mCallback.setTotalPrice(getTotalCost(list) + " " + symbol);
                    Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                    if (list.size() > 0) {
                        empty_cart_lay.setVisibility(View.GONE);
                        __cart_lay.setVisibility(View.VISIBLE);
                    } else {
                        empty_cart_lay.setVisibility(View.VISIBLE);
                        __cart_lay.setVisibility(View.GONE);
                    }
                    // The cart is reloaded so that headers, totals and the empty state come from
                    // the server instead of from the local removal alone.
                    getCartData();
                } else {
                    Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void fallingInUnknownException() {

            }

            @Override
            public void networkConnectivityNotFound() {

            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }


}
