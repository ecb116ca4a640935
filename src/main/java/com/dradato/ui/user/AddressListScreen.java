/*
 * Fragment that lists the user's delivery addresses in pages of LIMIT rows, loaded through
 * ServiceManager.getAllDAddresses. The fragment and its AddressAdapter share one ArrayList, so
 * clearing or filling it in either place changes what the RecyclerView shows. A page at offset 0
 * replaces the list, later pages requested by EndlessScroller append, and pull-to-refresh clears
 * the list and reloads from 0. Choosing an address, and each bind of the default row, is reported
 * to the host through ICartApp.setAddress. Setting a default calls the server and then reloads. An
 * empty result opens the add-address screen through the host activity.
 */
package com.dradato.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradato.R;
import com.dradato.manager.DefaultDAddressManager;
import com.dradato.networking.CallBack2;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.BaseResponse;
import com.dradato.networking.response.DAddressResponse;
import com.dradato.ui.custome.NetworkControlView;
import com.dradato.ui.user.cartscreen.ICartApp;
import com.dradato.ui.utils.EndlessScroller;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;

import java.util.ArrayList;

public class AddressListScreen  extends Fragment implements
    SwipeRefreshLayout.OnRefreshListener {
    public static final String TAG = AddressListScreen.class.getSimpleName();
    // CallBack Reference for Delivery Address
    private ICartApp mCallback;
    /**
     * Adapter built in onCreate over list; it must exist before onCreateView attaches it to the
     * RecyclerView.
     */
    private AddressAdapter adapter;
    private View address_listing;
    private RecyclerView address_list;
    private View address_list_no_content;
    /**
     * Page size sent as the limit of each request.
     */
    private final int LIMIT = 10;
    /**
     * Offset of the last requested page. A fresh view or a refresh resets it to 0.
     */
    private int offset = 0;
    /**
     * Host context saved in onAttach. It is used for requests, dialogs and launching the add
     * screen, which casts it to CartApp.
     */
    private Context context;
    /**
     * Plain factory; the fragment takes no arguments.
     */
    public static AddressListScreen getInstance() {
        AddressListScreen listScreen = new AddressListScreen();
        return listScreen;
    }
    private ArrayList<DAddress> list;
    private SwipeRefreshLayout ptr_address_list;
    /**
     * When the list has no rows, the add screen opens at once. Otherwise, and also when the
     * adapter is null, the address_not_selected toast is shown.
     */
    public void onAddressNotSelected() {
        if (adapter != null && adapter.getItemCount() == 0) {
            openAddAddressDialog(null);
        } else {
            Toast.makeText(context, R.string.address_not_selected, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Request code used when the add screen is started on the host.
     */
    public static final int REQUEST_ADD_ADDRESS = 1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast is to CartApp, so a host that is not a CartApp fails here, and the rethrown
            // exception names that host.
            mCallback = (CartApp) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ICartApp");
        }
        this.context = context;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new list is made on each create, and the adapter keeps this same instance, so both see
        // every change.
        list = new ArrayList<>();
        adapter = new AddressAdapter(context, list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.address_list, container, false);
        initView(view);
        // Loads from the first page; a page at offset 0 replaces any rows already held.
        offset = 0;
        getAddressData(offset, LIMIT, false);
        return view;
    }

    @Override
    public void onDetach() {
        // Drops the host reference when the fragment leaves it.
        mCallback = null;
        super.onDetach();
    }

    private void initView(View view) {
        NetworkControlView error_layout = view.findViewById(R.id.base_del_address);
        View add_more_address_lay = view.findViewById(R.id.add_more_address_lay);
        view.findViewById(R.id.add_address_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddAddressDialog(null);
            }
        });
        address_listing = view.findViewById(R.id.address_listing);
        address_list = view.findViewById(R.id.address_list);
        address_list_no_content = view.findViewById(R.id.address_list_no_content);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(address_listing.getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        address_list.setLayoutManager(mLayoutManager);
        address_list.setAdapter(adapter);
        // Each scroll to the end asks for the next page at the offset EndlessScroller computes.
        // The field keeps that offset, and isRefreshing is false, so no blocking progress dialog
        // appears unless the offset is 0.
        address_list.addOnScrollListener(new EndlessScroller(mLayoutManager) {
            @Override
            public void onLoadMore(int current_page, int offset, RecyclerView view) {
                AddressListScreen.this.offset = offset;
                getAddressData(AddressListScreen.this.offset, LIMIT, false);
            }

            @Override
            public void moveToTop(int verticalScrollOffset) {

            }
        });
        ptr_address_list = view.findViewById(R.id.ptr_address_list);
        // The swipe spinner starts hidden. The pull gesture shows it, and the load callbacks hide
        // it.
        ptr_address_list.setRefreshing(false);
        ptr_address_list.setOnRefreshListener(this);
        // The add-more row and the add button both open the add screen with no address, which
        // means add mode.
        add_more_address_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddAddressDialog(null);
            }
        });
    }

    private void showListing() {
        address_listing.setVisibility(View.VISIBLE);
        address_list_no_content.setVisibility(View.GONE);
    }


    /**
     * An empty list also opens the add screen right away, so an empty first load takes the user
     * straight to adding.
     */
    private void showNoContent() {
        address_listing.setVisibility(View.GONE);
        address_list_no_content.setVisibility(View.VISIBLE);
        openAddAddressDialog(null);
    }

    /**
     * Started through the host with REQUEST_ADD_ADDRESS, so CartApp's
     * onActivityResult gets the result, not this fragment. "DAO" is always put, even as null, so
     * the target's getExtras() is non-null.
     */
    private void openAddAddressDialog(DAddress dAddress) {
        Intent intent = new Intent(context, AddUpdateDAddressApp.class);
        intent.putExtra("DAO", dAddress);
        ((CartApp) context).startActivityForResult(intent, REQUEST_ADD_ADDRESS);
    }

    /**
     * Empties the shared list and the view at once, then reloads page 0 with isRefreshing true, so
     * the swipe spinner shows the wait instead of the progress dialog.
     */
    @Override
    public void onRefresh() {
        list.clear();
        adapter.notifyDataSetChanged();
        offset = 0;
        getAddressData(0, LIMIT, true);
    }
    /**
     * Offset and limit go to the service as decimal strings, e.g. 20 and 10 become "20" and "10".
     * The callbacks test the final offset parameter, not the field of the same name.
     */
    private void getAddressData(final int offset, int limit, final boolean isRefreshing) {
        String offsetText = offset + "", limitData = limit + "";
        ServiceManager.INSTANCE.getAllDAddresses(context,offsetText, limitData,
            new CallBack2<DAddressResponse>() {

                @Override
                public void onLoadingStarted() {
                    // Only the first page of a non-refresh load shows the blocking progress
                    // dialog. Later pages and refreshes load quietly.
                    if (offset == 0 && !isRefreshing) {
                        DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
                    }
                }

                @Override
                public void onLoadingEnd() {
                    // Hiding runs after every load, even when no dialog was shown.
                    DialogUtils.hideApiProgress();
                    if (isRefreshing) {
                        ptr_address_list.setRefreshing(false);
                    }
                }

                @Override
                public void onSuccess(DAddressResponse response, String msg) {
                    try {

                        if (isRefreshing) {
                            ptr_address_list.setRefreshing(false);
                        }
                        // The first page replaces whatever rows are held, so a reload never
                        // duplicates them.
                        if (offset == 0) {
                            list.clear();
                            adapter.notifyDataSetChanged();
                        }
                        // A null result adds no rows.
                        if (response.result != null) {
                            for (DAddress address : response.result) {
                                // add appends each row and notifies one insert, keeping the shared
                                // list and the view in step.
                                adapter.add(address);
                            }
                        }
                        // Checked after each page. A later page with no rows keeps the listing
                        // shown as long as earlier rows exist.
                        if (list.size() == 0) {
                            showNoContent();
                        } else {
                            showListing();
                        }
                    } catch (Exception e) {
                        // A failure while applying the page is logged, and the list keeps the rows
                        // added up to that point.
                        AppLogger.e(TAG, "Error", e);
                    }
                }

                @Override
                public void networkConnectivityNotFound() {
                    // A failed load only stops the spinner; the list and its visibility stay as
                    // they were.
                    if (isRefreshing) {
                        ptr_address_list.setRefreshing(false);
                    }
                }

                @Override
                public void fallingInUnknownException() {
                    if (isRefreshing) {
                        ptr_address_list.setRefreshing(false);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (isRefreshing) {
                        ptr_address_list.setRefreshing(false);
                    }
                }
            });
    }

    /**
     * Binds DAddress rows to cart_address_tile views. Its list is the fragment's own list, which
     * getItemCount also reads.
     */
    class AddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private ArrayList<DAddress> addressArrayList;

        AddressAdapter(Context context, ArrayList<DAddress> list) {
            this.context = context;
            this.addressArrayList = list;
        }

        public ArrayList<DAddress> getAddressArrayList() {
            return addressArrayList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.cart_address_tile, parent, false);
            return new Item(view);
        }

        /**
         * Fills one tile and wires its two buttons. The name shows firstName and lastName joined
         * by a space when firstName is valid. The address block joins address, city and pincode
         * with line breaks, e.g. address "A" and city "B" with no pincode give "A\nB". It falls
         * back to not_available when address is not valid.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            Item item = (Item) holder;
            final DAddress address = getItemAtPosition(position);
            if (StringUtils.isValid(address.firstName)) {
                item.name.setText(address.firstName + " " + address.lastName);
            } else {
                item.name.setText("");
            }
            if (StringUtils.isValid(address.addressType)) {
                item.type_place.setText(address.addressType);
            } else {
                item.type_place.setText("");
            }
            if (StringUtils.isValid(address.address)) {
                StringBuilder addBuilder = new StringBuilder();
                if (StringUtils.isValid(address.address)) {
                    addBuilder.append(address.address);
                }
                if (StringUtils.isValid(address.city)) {
                    addBuilder.append("\n").append(address.city);
                }
                if (StringUtils.isValid(address.pincode)) {
                    addBuilder.append("\n").append(address.pincode);
                }
                item.address.setText(addBuilder.toString());
            } else {
                item.address.setText(ResourceManager.loadString(context, R.string.not_available));
            }
            if (StringUtils.isValid(address.phoneNum)) {
                item.phone_no.setText(context.getResources().getString(R.string.mobile_number) + ": " + address.phoneNum);
            } else {
                item.phone_no.setText("");
            }
            // The click runs setDefDAddress for the address bound to this tile at bind time.
            item.use_default.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setDefDAddress(position, address);
                }
            });
            // Only isDefault "1" marks a default row. Binding such a row also calls
            // setAddress(address, true), so the host hears of the default each time that tile is
            // bound, not only on a tap.
            if (StringUtils.isValid(address.isDefault) && address.isDefault.equals("1")) {
                mCallback.setAddress(address, true);
                item.default_address.setVisibility(View.VISIBLE);
                item.non_default_address.setVisibility(View.GONE);
                item.bottom_line.setVisibility(View.GONE);
                item.base_cart_add_tile.setBackgroundResource(R.drawable.cart_default_address_bg);
            } else {
                item.default_address.setVisibility(View.GONE);
                item.bottom_line.setVisibility(View.GONE);
                item.non_default_address.setVisibility(View.VISIBLE);
                item.base_cart_add_tile.setBackgroundResource(R.color.white);
            }

            item.use_this_location.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports this address to the host as a plain choice, with false.
                    mCallback.setAddress(address, false);
                }
            });
        }

        /**
         * Asks the server to make this address the default. Only a response whose status is true
         * continues: a copy flagged "1" is built, the list reloads from offset 0, and the copy is
         * saved as the stored default. Only the fields assigned below are carried into the copy.
         */
        private void setDefDAddress(final int position, final DAddress address) {
            String addressId = address.addressId;
            ServiceManager.INSTANCE.setDefaultDAddresses(context,addressId,new CallBack2<BaseResponse>() {
                @Override
                public void onLoadingStarted() {
                    DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
                }

                @Override
                public void onLoadingEnd() {
                    DialogUtils.hideApiProgress();
                }

                @Override
                public void onSuccess(BaseResponse response, String msg) {
                    if (response.getStatus()) {
                        DAddress adr = new DAddress();
                        adr.isDefault = "1";
                        adr.street = address.street;
                        adr.zone = address.zone;
                        adr.address = address.address;
                        adr.addressId = address.addressId;
                        adr.lat = address.lat;
                        adr.lng = address.lng;
                        adr.phoneNum = address.phoneNum;
                        adr.city = address.city;
                        adr.firstName = address.firstName;
                        adr.lastName = address.lastName;
                        adr.emailid = address.emailid;
                        adr.pincode = address.pincode;
                        // onRefresh clears the list and fetches it again, so the rows' default
                        // flags come from the server, not from this copy.
                        onRefresh();
                        DefaultDAddressManager.INSTANCE.saveDefaultAddress(context,adr);
                    }
                }

                @Override
                public void networkConnectivityNotFound() {

                }

                @Override
                public void fallingInUnknownException() {

                }

                @Override
                public void onError(int errorCode, String message) {

                }
            });
        }

        private DAddress getItemAtPosition(int position) {
            return addressArrayList.get(position);
        }

        /**
         * Appends one row and notifies its insert at the old size. position is the new count, so
         * it equals 1 only when the list was empty, and then the listing is shown. For example,
         * with 0 rows, size is 0, the insert is at 0 and position is 1.
         */
        void add(DAddress dAddress) {
            int size = addressArrayList.size();
            AppLogger.i(TAG, "Pre-size : "+addressArrayList.size());
            int position = size + 1;
            addressArrayList.add(dAddress);
            notifyItemInserted(size);
            AppLogger.i(TAG, "After-size : "+addressArrayList.size());
            if (position == 1) {
                showListing();
            }
        }


        @Override
        public int getItemCount() {
            // Reads the fragment's list, which is the same object as addressArrayList.
            return list.size();
        }

        /**
         * Holds the tile's views, looked up once for each created view.
         */
        class Item extends RecyclerView.ViewHolder {

            private View bottom_line;
            private TextView use_default;
            private TextView default_address;
            private LinearLayout non_default_address;
            private LinearLayout base_cart_add_tile;
            private TextView type_place, address, use_this_location, name, phone_no;


            public Item(View itemView) {
                super(itemView);
                bottom_line = itemView.findViewById(R.id.bottom_line);
                use_default = itemView.findViewById(R.id.use_default);
                default_address = itemView.findViewById(R.id.default_address);
                non_default_address = itemView.findViewById(R.id.non_default_address);
                base_cart_add_tile = itemView.findViewById(R.id.base_cart_add_tile);
                type_place = itemView.findViewById(R.id.type_place);
                address = itemView.findViewById(R.id.address);
                use_this_location = itemView.findViewById(R.id.use_this_location);
                name = itemView.findViewById(R.id.name);
                phone_no = itemView.findViewById(R.id.phone_no);
            }
        }
    }

}
