/*
 * Shows the user's delivery addresses in a paged list and lets them add, edit, delete or set a
 * default address, or pick one and return it to the host activity. The screen loads pages of ten
 * from ServiceManager, starting again at offset 0 on first show and on pull-to-refresh, and
 * fetching more as the list scrolls. Adds and edits open AddUpdateDAddressApp with request code 1,
 * and its result is merged into the list by address id. The fragment and its AddressAdapter share
 * one ArrayList, so every change made through the adapter is also seen by the fragment's
 * empty-list checks.
 */
package com.dradato.ui.seller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradato.R;
import com.dradato.manager.DefaultDAddressManager;
import com.dradato.networking.CallBack2;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.BaseResponse;
import com.dradato.networking.response.DAddressResponse;
import com.dradato.ui.custome.NetworkControlView;
import com.dradato.ui.user.AddUpdateDAddressApp;
import com.dradato.ui.user.DAddress;
import com.dradato.ui.utils.EndlessScroller;
import com.dradato.ui.utils.RecyclerItemClickListener;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;

import java.util.ArrayList;

public class DeliveryAddressScreen extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = DeliveryAddressScreen.class.getSimpleName();
    private NetworkControlView base_del_address;

    private Button add_address_btn;

    /**
     * The listing and the no-content views are shown one at a time by showListing and
     * showNoContent.
     */
    private View del_add_no_content, del_address_listing;

    private SwipeRefreshLayout ptr_del_address;

    private RecyclerView del_address_list;

    private AddressAdapter adapter;

    private ArrayList<DAddress> list;

    /**
     * Page size sent with every address request.
     */
    private final int LIMIT = 10;

    /**
     * Offset of the next page to request: 0 for a fresh load, otherwise the number of rows already
     * held.
     */
    private int offset = 0;

    /**
     * Set in onAttach and later cast to ManageAddressApp, so this fragment has to be hosted by
     * that activity.
     */
    private Context context;

    /**
     * Stores the mode under ManageAddressApp.MODE, which setUpView and the adapter read to choose
     * between the select and manage behaviour.
     */
    public static DeliveryAddressScreen getInstance(String mode) {

        DeliveryAddressScreen deliveryAddressScreen = new DeliveryAddressScreen();
        Bundle args = new Bundle();
        args.putString(ManageAddressApp.MODE, mode);
        deliveryAddressScreen.setArguments(args);
        return deliveryAddressScreen;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and the add-address menu item appears.
        setHasOptionsMenu(true);
        // The adapter keeps this same list object, so clearing it here and adding through the
        // adapter change one shared list.
        list = new ArrayList<>();
        adapter = new AddressAdapter(context, list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.delivery_address_screen, container, false);

        setUpView(view);

        // The first load starts again from offset 0, so it replaces the list and shows the
        // blocking progress dialog.
        offset = 0;
        getAddressData(offset, LIMIT, false);

        return view;
    }

    private void setUpView(View mainView) {

        add_address_btn = mainView.findViewById(R.id.add_address_btn);
        ptr_del_address = mainView.findViewById(R.id.ptr_del_address);
        // The spinner starts hidden, and this fragment handles the pull through onRefresh.
        ptr_del_address.setRefreshing(false);
        ptr_del_address.setOnRefreshListener(this);
        base_del_address = mainView.findViewById(R.id.base_del_address);

        del_add_no_content = mainView.findViewById(R.id.del_add_no_content);
        del_address_listing = mainView.findViewById(R.id.del_address_listing);

        del_address_list = mainView.findViewById(R.id.del_address_list);

        // This layout and add_address_btn both open the add screen with no address, which means a
        // new one is being created.
        mainView.findViewById(R.id.add_more_address_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAddAddressDialog(null);
            }
        });


        final LinearLayoutManager lm = new LinearLayoutManager(del_address_listing.getContext());
        lm.setOrientation(LinearLayoutManager.VERTICAL);

        del_address_list.setLayoutManager(lm);
        del_address_list.setAdapter(adapter);
        // Once the list nears its end, the scroller asks for the next page.
        del_address_list.addOnScrollListener(new EndlessScroller(lm) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Rows already held become the next offset: after one full page of 10, the next
                // request asks for offset 10, limit 10.
                offset = totalItemsCount;
                getAddressData(offset, LIMIT, false);
            }

            @Override
            public void moveToTop(int position) {

            }
        });

        add_address_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddAddressDialog(null);
            }
        });

        // With no arguments or no mode key, the title is set for managing and the select-mode
        // click handler is not added.
        Bundle args = getArguments();

        if (args != null && args.containsKey(ManageAddressApp.MODE)) {
            // In select mode, tapping a row hands that address back to the calling activity and
            // does not open it for editing.
            if (args.getString(ManageAddressApp.MODE).equals(ManageAddressApp.MODE_SELECT)) {
                RecyclerItemClickListener itemTouchListener = new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        DAddress dAddress = (DAddress) adapter.getItemAtPosition(position);
                        add(dAddress);
                    }
                });

                del_address_list.addOnItemTouchListener(itemTouchListener);
                ((ManageAddressApp) context).getSupportActionBar().setTitle(ResourceManager.loadString(context, R.string.choose_del_add));
            }
        } else {
            ((ManageAddressApp) context).getSupportActionBar().setTitle(ResourceManager.loadString(context, R.string.manage_address));

        }

        // The listing is shown at first, and it only changes to the no-content view after a load
        // returns no rows.
        showListing();

    }

    /**
     * Returns the chosen address under the "DAO" key with RESULT_OK, then closes the host
     * activity, which ends the selection.
     */
    private void add(DAddress address) {
        Intent intent;

        intent = new Intent();
        intent.putExtra("DAO", address);

        ((ManageAddressApp) context).setResult(Activity.RESULT_OK, intent);
        ((ManageAddressApp) context).finish();
    }

    private void showListing() {
        del_address_listing.setVisibility(View.VISIBLE);
        del_add_no_content.setVisibility(View.GONE);
    }

    /**
     * An empty list opens the add screen straight away, so a user who has no addresses is prompted
     * to create one.
     */
    private void showNoContent() {
        del_address_listing.setVisibility(View.GONE);
        del_add_no_content.setVisibility(View.VISIBLE);
        openAddAddressDialog(null);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {

        inflater.inflate(R.menu.address_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // The add item opens the add screen, and super still gets the event because the method
        // returns its result.
        switch (item.getItemId()) {

            case R.id.add_address:
                openAddAddressDialog(null);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A null address means a new one is being created, and a non-null one is edited. Request code
     * 1 is the value onActivityResult looks for.
     */
    private void openAddAddressDialog(DAddress dAddress) {
        Intent intent = new Intent(context, AddUpdateDAddressApp.class);
        intent.putExtra("DAO", dAddress);
        startActivityForResult(intent, 1);
    }

    /**
     * The list is cleared before the request so stale rows are not shown, then page one is loaded
     * as a refresh, which uses the swipe spinner and not the progress dialog.
     */
    @Override
    public void onRefresh() {
        list.clear();
        adapter.notifyDataSetChanged();
        offset = 0;
        getAddressData(offset, LIMIT, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for the add or edit request that come back OK are handled. A cancelled
        // screen changes nothing.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // A missing intent, missing extras or a non-DAddress value throws here, and
                    // the error is logged and the result ignored.
                    Object object = data.getExtras().getSerializable("DAO");
                    DAddress address = (DAddress) object;
                    addUpdateAddress(address);

                } catch (Exception e) {
                    AppLogger.e(TAG, "Error", e);
                }
            }
        }

    }

    /**
     * Puts an added or edited address into the list. A row with the same addressId is replaced,
     * and an unknown id is added to the end. When the incoming address is default, the row flagged
     * default before is set to "0" first, so that only one row stays flagged.
     */
    private void addUpdateAddress(DAddress address) {

        ArrayList<DAddress> addressArrayList = adapter.getAddressArrayList();

        int position = -1;


        for (int i = 0; i < addressArrayList.size(); i++) {
            // Rows are matched on addressId, so the incoming address must carry its id for an edit
            // to replace its row and not be added again.
            if (addressArrayList.get(i).addressId.equals(address.addressId)) {
                position = i;
                break;
            }
        }

        // Example: row 2 is default and row 5 comes back with isDefault "1". Row 2 is changed to
        // "0" and redrawn, then row 5 is replaced. If the edited row was itself the default, it is
        // changed and then overwritten by the new copy.
        if (StringUtils.isValid(address.isDefault) && address.isDefault.equals("1")) {

            int defaultIndex = -1;

            for (int i = 0; i < addressArrayList.size(); i++) {
                if ("1".equals(addressArrayList.get(i).isDefault)) {
                    defaultIndex = i;
                    break;
                }
            }

            if (defaultIndex > -1) {
                DAddress defDA = addressArrayList.get(defaultIndex);
                defDA.isDefault = "0";
                adapter.update(defaultIndex, defDA);
            }
        }


        // position stays -1 when no row has the id, and that is the case that adds a row.
        if (position > -1) {
            AppLogger.i(TAG, "Going to update");
            adapter.update(position, address);
        } else {
            AppLogger.i(TAG, "Going to add");
            adapter.add(address);
        }
    }

    /**
     * Requests one page of addresses. A result for offset 0 replaces the list, and any other
     * offset is added after the rows already held. isRefreshing picks the loading indicator: the
     * swipe spinner for a pull refresh, the blocking dialog for the first load, and neither for
     * later pages.
     */
    private void getAddressData(final int offset, final int limit, final boolean isRefreshing) {
        ServiceManager.INSTANCE.getAllDAddresses(context, "" + offset, "" + limit, new CallBack2<DAddressResponse>() {
            @Override
            public void onLoadingStarted() {

                // Only the first, non-refresh load blocks with a dialog, so loading more while
                // scrolling leaves the list usable.
                if (offset == 0 && !isRefreshing)
                    DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
            }

            @Override
            public void onLoadingEnd() {
                // The dialog is hidden on every load end, even for requests that never showed it.
                DialogUtils.hideApiProgress();
                if (isRefreshing) {
                    ptr_del_address.setRefreshing(false);
                }
            }

            @Override
            public void onSuccess(DAddressResponse response, String message) {
                try {

                    if (isRefreshing) {
                        ptr_del_address.setRefreshing(false);
                    }

                    // Page one replaces what is there, so a first load after onRefresh or a
                    // re-created view does not repeat rows.
                    if (offset == 0) {
                        list.clear();
                        adapter.notifyDataSetChanged();
                    }

                    // A null result adds no rows.
                    if (response.result != null) {
                        for (DAddress dAddress : response.result) {
                            adapter.add(dAddress);
                        }
                    }

                    // The empty check runs after the adds, so only a first page with no rows leads
                    // to showNoContent and its add prompt.
                    if (list.size() == 0)
                        showNoContent();
                    else
                        showListing();

                } catch (Exception e) {
                    AppLogger.e(TAG, "Error", e);
                }
            }

            @Override
            public void networkConnectivityNotFound() {
                // On a failure only the refresh spinner is stopped. The list is kept and no
                // message is shown.
                if (isRefreshing) {
                    ptr_del_address.setRefreshing(false);
                }
            }

            @Override
            public void fallingInUnknownException() {
                if (isRefreshing) {
                    ptr_del_address.setRefreshing(false);
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                if (isRefreshing) {
                    ptr_del_address.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Asks the server to make this address the default. On success it puts a copy flagged "1" into
     * the list through addUpdateAddress, which also clears the old default row, and stores that
     * copy as the saved default.
     */
    private void setDefDAddress(final int position, final DAddress dAddress) {
        ServiceManager.INSTANCE.setDefaultDAddresses(context, dAddress.addressId, new CallBack2<BaseResponse>() {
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
                if (response.getStatus()) {

                    // A new object is built and not the row's own one, so only the copy is flagged
                    // as default. Its fields are taken from the tapped address.
                    DAddress dAddress1 = new DAddress();
                    dAddress1.isDefault = "1";
                    dAddress1.street = dAddress.street;
                    dAddress1.zone = dAddress.zone;
                    dAddress1.address = dAddress.address;
                    dAddress1.addressId = dAddress.addressId;
                    dAddress1.lat = dAddress.lat;
                    dAddress1.lng = dAddress.lng;
                    dAddress1.phoneNum = dAddress.phoneNum;

                    dAddress1.city = dAddress.city;
                    dAddress1.firstName = dAddress.firstName;
                    dAddress1.lastName = dAddress.lastName;
                    dAddress1.emailid = dAddress.emailid;
                    dAddress1.pincode = dAddress.pincode;

                    addUpdateAddress(dAddress1);

                    // The local saved default is changed only after the server has confirmed the
                    // change.
                    DefaultDAddressManager.INSTANCE.saveDefaultAddress(context, dAddress1);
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


    /**
     * Asks the user to confirm before deleting. Only a "yes" sends the delete request, and "no" or
     * neutral does nothing.
     */
    private void deleteDAddress(final String addressID, final DAddress dAddress) {

        DialogUtils.showResponseAlert(ResourceManager.loadString(context, R.string.delete_mgr_msg), ResourceManager.loadString(context, R.string.yes), ResourceManager.loadString(context, R.string.no), (String) null, new DialogUtils.AlertCallback() {
            public void onPositive() {

                ServiceManager.INSTANCE.deleteDAddresses(context, addressID, new CallBack2<BaseResponse>() {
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
                        // The row is dropped only when the response status is true. Failures leave
                        // the list as it was.
                        if (response.getStatus()) {
                            removeAddress(dAddress);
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

            public void onNegative() {

            }

            public void onNeutral() {
            }
        });


    }

    /**
     * Reloads the whole list from the start, not removing one row, so the list shows the server's
     * state after the delete.
     */
    private void removeAddress(DAddress address) {
        onRefresh();
    }

    /**
     * Binds each address to an address_tile_n row and offers update and add for the fragment to
     * change the shared list with the row notifications it needs.
     */
    class AddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        /**
         * The same list object as the fragment's list field.
         */
        private ArrayList<DAddress> addressArrayList;

        AddressAdapter(Context context, ArrayList<DAddress> addressArrayList) {
            this.context = context;
            this.addressArrayList = addressArrayList;
        }

        public ArrayList<DAddress> getAddressArrayList() {
            return addressArrayList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.address_tile_n, parent, false);
            return new Item(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            // Every view holder is an Item, because onCreateViewHolder creates only that one type.
            Item item = (Item) holder;

            final DAddress address = getItemAtPosition(position);

            // Tapping edit opens the add/update screen filled in with this row's address.
            item.add_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAddAddressDialog(address);
                }
            });

            // The last name is shown only together with a valid first name. Without a first name
            // the name line is left blank.
            if (StringUtils.isValid(address.firstName)) {
                item.name.setText(address.firstName + " " + address.lastName);
            } else {
                item.name.setText("");
            }

            // City and pincode follow on separate lines, and they are shown only when the address
            // line itself is valid.
            if (StringUtils.isValid(address.address))
                item.address.setText(address.address + "\n" + address.city + "\n" + address.pincode);
            else
                item.address.setText(ResourceManager.loadString(context, R.string.not_available));

            if (StringUtils.isValid(address.phoneNum))
                item.phone_no.setText(context.getResources().getString(R.string.mobile_number) + " : " + address.phoneNum);

            else
                item.phone_no.setText("");



                // The default address cannot be deleted or made default again. The set-default
                // button is made INVISIBLE so it keeps its space, and delete is made GONE.
                if ("1".equals(address.isDefault)) {
                    item.add_set_def.setVisibility(View.INVISIBLE);
                    item.add_del.setVisibility(View.GONE);
                } else {
                    item.add_del.setVisibility(View.VISIBLE);
                    item.add_set_def.setVisibility(View.VISIBLE);

                    item.add_set_def.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // In select mode the set-default tap does nothing, so changing the
                            // default is only possible in the other mode.
                            if (getArguments().getString(ManageAddressApp.MODE).equals(ManageAddressApp.MODE_SELECT)) {

                            } else {
                                setDefDAddress(position, address);
                            }
                        }
                    });

                    item.add_del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteDAddress(address.addressId, address);
                        }
                    });
                }

            // In select mode the whole options area is hidden and rows only serve as choices.
            if (getArguments().getString(ManageAddressApp.MODE).equals(ManageAddressApp.MODE_SELECT)) {
                item.options_lay.setVisibility(View.GONE);
            } else {
                item.options_lay.setVisibility(View.VISIBLE);
            }


        }

        private DAddress getItemAtPosition(final int position) {
            return addressArrayList.get(position);
        }

        /**
         * Replaces the row at a known index and redraws only that row.
         */
        void update(final int position, DAddress address) {
            this.addressArrayList.set(position, address);
            notifyItemChanged(position);
        }

        /**
         * Adds one address to the end. pos is the old size plus one, so pos - 1 is the new last
         * index: with 3 rows, pos becomes 4 and row 3 is announced.
         */
        void add(DAddress address) {
            int pos = addressArrayList.size();
            AppLogger.i(TAG, "Pre-size : " + addressArrayList.size());
            ++pos;
            addressArrayList.add(address);
            // The new item sits at the last index
            notifyItemInserted(pos - 1);
            AppLogger.i(TAG, "After-size : " + addressArrayList.size());

            // pos of 1 means the list was empty before this add, so the no-content view is swapped
            // back for the listing.
            if (pos == 1) {
                showListing();
            }
        }

        @Override
        public int getItemCount() {
            // Reads the fragment's list, which is the same object as addressArrayList, so the
            // count matches what the adapter holds.
            return list.size();
        }

        /**
         * Holds the views of one address tile, found once when the holder is created.
         */
        class Item extends RecyclerView.ViewHolder {

            private View options_lay, add_lay;
            private TextView address, name, phone_no;
            private ImageView add_edit, add_del;
            private ImageView check_img;
            private Button add_set_def;

            public Item(View itemView) {
                super(itemView);

                options_lay = itemView.findViewById(R.id.options_lay);
                add_lay = itemView.findViewById(R.id.add_lay);

                address = itemView.findViewById(R.id.address);
                name = itemView.findViewById(R.id.name);
                phone_no = itemView.findViewById(R.id.phone_no);
                check_img = itemView.findViewById(R.id.check_img);
                add_edit = itemView.findViewById(R.id.add_edit);
                add_set_def = itemView.findViewById(R.id.add_set_def);
                add_del = itemView.findViewById(R.id.add_del);

            }
        }
    }

}
