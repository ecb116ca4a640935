/*
 * Shows a company's drivers in a swipe-to-refresh list and runs in one of two modes chosen by the
 * fragment arguments. In management mode it loads the company driver list, and each row can be
 * edited, deleted or switched on and off through the server. In selection mode it loads drivers
 * with distance and time estimates for an order passed in the arguments, and tapping a row returns
 * that driver's ids to the hosting activity. The fragment and its adapter share one list, so
 * adapter edits change what the fragment searches. A local broadcast carrying an edited or new
 * driver updates that list while the fragment is alive.
 */
package com.dradato.mcompany.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dradato.R;
import com.dradato.networking.CallBack2;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.BaseResponse;
import com.dradato.networking.response.DriverOrderResponse;
import com.dradato.networking.response.mcompany.DriverListingResponse;
import com.dradato.networking.response.mcompany.ODriversResponse;
import com.dradato.ui.GlideApp;
import com.dradato.ui.utils.RecyclerItemClickListener;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.ResourceManager;

import java.util.ArrayList;

/**
 * Fragment that loads, shows and changes drivers, and reloads the whole list on a swipe refresh.
 */
public class DriverListingScreen extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Also serves as the local broadcast action that the receiver listens for, so senders of
     * driver updates must use this string as the intent action.
     */
    public static final String TAG = DriverListingScreen.class.getSimpleName();
    private SwipeRefreshLayout ptr_driver_listing;
    private RecyclerView m_list;
    private Context context;
    /**
     * Holds DriverListingResponse.Result items in management mode and DriverDetails items in
     * selection mode. The same instance is handed to the adapter, so adapter.add, update and
     * remove change this list too.
     */
    private ArrayList<Object> managerListData;
    private Adapter adapter;
    private View no_data_view;
    /**
     * Set to true in setUpView from the "isSelection" argument and never set back to false; the
     * adapter reads it while binding rows.
     */
    private boolean isSelectionMode=false;
    /**
     * Receives driver data sent under the TAG action and merges it into the list through
     * dataChanged; it is registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // Broadcasts that lack the "DAO" extra are ignored.
            if (bundle != null && bundle.containsKey("DAO")) {
                DriverListingResponse.Result data = (DriverListingResponse.Result) bundle.getSerializable("DAO");
                dataChanged(data);
            }
        }


    };

    /**
     * Creates the fragment through arguments, so the mode and the order survive re-creation.
     * setUpView reads getArguments() without a null check, so the fragment must be built here. In
     * selection mode data must be non-null, because getDataETA reads the order's id and
     * coordinates from it.
     */
    public static DriverListingScreen getInstance(boolean isSelectionMode, DriverOrderResponse.Result data) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSelection", isSelectionMode);
        bundle.putSerializable("DAO", data);
        DriverListingScreen listingScreen = new DriverListingScreen();
        listingScreen.setArguments(bundle);
        return listingScreen;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the adapter, service calls, dialogs and the receiver registration, which all
        // run after attach.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        managerListData = new ArrayList<>();
        // The adapter is built before any view exists and is reattached to each new RecyclerView
        // in setUpView, so loaded rows outlive a view rebuild.
        adapter = new Adapter(context, managerListData);
        //Register Broadcast to receive added or updated driver data
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, new IntentFilter(TAG));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.company_m_listing, container, false);
        setUpView(view);
        // Fetches only when the shared list is empty (see getClubbedData), so a view rebuilt after
        // the list was filled shows the old rows without a new request.
        getClubbedData(false);
        return view;
    }

    private void setUpView(final View view) {
        ptr_driver_listing = (SwipeRefreshLayout) view.findViewById(R.id.ptr_driver_listing);
        // Starts with no refresh spinner; the spinner is only driven by the callbacks of a
        // swipe-started load.
        ptr_driver_listing.setRefreshing(false);
        ptr_driver_listing.setOnRefreshListener(this);
        m_list = (RecyclerView) view.findViewById(R.id.m_list);
        no_data_view = view.findViewById(R.id.no_data_view);
        ((ImageView)no_data_view.findViewById(R.id.icon_no_content)).setImageResource(R.mipmap.no_driver);
        LinearLayoutManager llm = new LinearLayoutManager(m_list.getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        m_list.setLayoutManager(llm);

        View next = view.findViewById(R.id.next_btn);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the add-driver screen in create mode: is_updating false and a null driver,
                // the same extras the edit menu fills with a real driver.
                Intent i = new Intent(context, AddDriverApp.class);
                i.putExtra("is_updating", false);
                i.putExtra("data", (DriverListingResponse.Result) null);
                startActivity(i);
            }
        });


        m_list.setAdapter(adapter);
        // Both checks are needed: a missing key leaves isSelectionMode false, which is management
        // mode.
        if(getArguments().containsKey("isSelection") && getArguments().getBoolean("isSelection"))
        {
            this.isSelectionMode=true;
        }

        if(isSelectionMode) {
            // In selection mode a tap on a row ends the host activity with a result. The cast to
            // DriverDetails matches the rows loaded by getDataETA, and -1 is Activity.RESULT_OK.
            // The host must be MDriverListApp, or the cast fails.
            RecyclerItemClickListener itemClickListener = new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent intent=new Intent();
                    intent.putExtra("id", ((DriverDetails)adapter.getItem(position)).driverId);
                    intent.putExtra("c_id",((DriverDetails)adapter.getItem(position)).companyId);
                    ((MDriverListApp)context).setResult(-1,intent);
                    ((MDriverListApp)context).finish();

                }
            });
            m_list.addOnItemTouchListener(itemClickListener);
            // Adding a driver makes no sense while picking one, so the add button is hidden but
            // still takes up its space.
            view.findViewById(R.id.next_btn).setVisibility(View.INVISIBLE);
        }

    }

    private void showList() {
        no_data_view.setVisibility(View.GONE);
        m_list.setVisibility(View.VISIBLE);
    }

    private void showNoContent() {
        no_data_view.setVisibility(View.VISIBLE);
        m_list.setVisibility(View.GONE);
    }

    /**
     * Central load step used by both the first load and a swipe refresh. A refresh empties the
     * list and tells the adapter before fetching, so new results are appended to an empty list
     * instead of to old rows. When not refreshing and rows already exist, nothing is fetched.
     */
    private void getClubbedData(final boolean isRefreshing) {
        if (isRefreshing) {
            managerListData.clear();
            adapter.notifyDataSetChanged();
        }
        if (managerListData.size() == 0) {
            if(isSelectionMode) {
                // The order comes from the "DAO" argument set in getInstance; its coordinates
                // drive the server's estimates.
                getDataETA((DriverOrderResponse.Result)getArguments().getSerializable("DAO"),isRefreshing);
            }
            else {
                getData(isRefreshing);
            }
        }
    }

    /**
     * Requests the company driver list. Every callback stops the swipe spinner when this load was
     * started by a refresh, so no outcome leaves it spinning; only onSuccess touches the data.
     */
    private void getData(final boolean isRefreshing) {

        ServiceManager.INSTANCE.companyDriverList(context, new CallBack2<DriverListingResponse>() {

            @Override
            public void onLoadingStarted() {
                // A first load shows the blocking progress dialog; a refresh does not, as the
                // swipe spinner already shows progress.
                if (!isRefreshing)
                    DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
            }

            @Override
            public void onLoadingEnd() {
                if (isRefreshing) {
                    ptr_driver_listing.setRefreshing(false);
                }

                // The dialog is hidden whether or not it was shown, which keeps this callback the
                // same for both kinds of load.
                DialogUtils.hideApiProgress();
            }

            @Override
            public void networkConnectivityNotFound() {
                if (isRefreshing) {
                    ptr_driver_listing.setRefreshing(false);
                }
            }

            @Override
            public void fallingInUnknownException() {
                if (isRefreshing) {
                    ptr_driver_listing.setRefreshing(false);
                }

            }

            @Override
            public void onSuccess(DriverListingResponse obj, String message) {
                if (isRefreshing) {
                    ptr_driver_listing.setRefreshing(false);
                }

                // On error or without network the list keeps whatever it had, which after a
                // refresh is empty, and no toast is shown.
                populateData(obj);

            }

            @Override
            public void onError(int code, String message) {
                if (isRefreshing) {
                    ptr_driver_listing.setRefreshing(false);
                }
            }
        });
    }


    /**
     * Selection-mode load: sends the order id with sender and receiver coordinates and gets back
     * drivers with estimates. The callbacks handle the spinner and dialog exactly as getData does.
     */
    private void getDataETA(DriverOrderResponse.Result order, final boolean isRefreshing) {

        ServiceManager.INSTANCE.companyODriversListing(context, order.getOrderId(),order.getSenderLat(), order.getSenderLng(), order.getReceiverLat(),order.getReceiverLng(), new CallBack2<ODriversResponse>() {

            @Override
            public void onLoadingStarted() {
                if (!isRefreshing)
                    DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
            }

            @Override
            public void onLoadingEnd() {
                if (isRefreshing) {
                    ptr_driver_listing.setRefreshing(false);
                }

                DialogUtils.hideApiProgress();
            }

            @Override
            public void networkConnectivityNotFound() {
                if (isRefreshing) {
                    ptr_driver_listing.setRefreshing(false);
                }
            }

            @Override
            public void fallingInUnknownException() {
                if (isRefreshing) {
                    ptr_driver_listing.setRefreshing(false);
                }

            }

            @Override
            public void onSuccess(ODriversResponse obj, String message) {
                if (isRefreshing) {
                    ptr_driver_listing.setRefreshing(false);
                }

                populateData(obj);

            }

            @Override
            public void onError(int code, String message) {
                if (isRefreshing) {
                    ptr_driver_listing.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Appends each result of either response type to the adapter and then swaps between list and
     * empty view. Rows are appended, not replaced, so callers rely on getClubbedData having
     * cleared the list on refresh. Any exception, for example a null result list, is logged and
     * the views are left as they were.
     */
    private void populateData(Object data) {
        if(data instanceof DriverListingResponse) {
            try {
                // An empty result gives zero adds and then the no-content view; three results give
                // adds at positions 0, 1 and 2 and the list view.
                ArrayList<DriverListingResponse.Result> results = (ArrayList<DriverListingResponse.Result>) ((DriverListingResponse) data).result;
                for (int i = 0; i < results.size(); i++) {
                    adapter.add(results.get(i));
                }
                if (results.size() > 0) {
                    showList();
                } else {
                    showNoContent();
                }
                AppLogger.i(TAG, "Data added successfully");
            } catch (Exception e) {
                AppLogger.e(TAG, "Error", e);
            }
        }
        else if(data instanceof ODriversResponse) {
            try {
                // Same flow for the estimate response, whose items are DriverDetails.
                ArrayList<DriverDetails> results = (ArrayList<DriverDetails>) ((ODriversResponse) data).result;
                for (int i = 0; i < results.size(); i++) {
                    adapter.add(results.get(i));
                }
                if (results.size() > 0) {
                    showList();
                } else {
                    showNoContent();
                }
                AppLogger.i(TAG, "Data added successfully");
            } catch (Exception e) {
                AppLogger.e(TAG, "Error", e);
            }
        }


    }

    /**
     * Merges a driver received by broadcast. A driver whose driverId is already in the list is
     * updated in place; any other is appended. With drivers "a" and "b" listed, data for "b"
     * updates position 1, and data for "c" is added at position 2.
     */
    private void dataChanged(DriverListingResponse.Result data) {
        if (data != null) {
            if (data instanceof DriverListingResponse.Result) {
                int position = -1;
                // Linear search by driverId that stops at the first match, so only one duplicate
                // can be updated.
                for (int i = 0; i < managerListData.size(); i++) {
                    if (((DriverListingResponse.Result) managerListData.get(i)).driverId.equals(data.driverId)) {
                        position = i;
                        break;
                    }
                }

                if (position > -1) {
                    DriverListingResponse.Result old = (DriverListingResponse.Result) managerListData.get(position);
                    // Copies fields into the existing object instead of replacing it, so the row
                    // keeps its identity for the indexOf lookups in changeStatus and
                    // deleteManager. Fields not copied here, such as mobileNumber, status and
                    // jobStatus, keep their old values.
                    old.name = data.name;
                    old.emailId = data.emailId;
                    old.about = data.about;
                    old.idNumber = data.idNumber;
                    old.cardExpiry = data.cardExpiry;
                    old.userImagePath = data.userImagePath;
                    old.dob = data.dob;
                    // Sets the same object back at its position; the useful effect is
                    // notifyItemChanged, which rebinds the row.
                    adapter.update(old, position);
                } else {
                    adapter.add(data);
                }

            } else {
                AppLogger.i(TAG, "No need to implement else condition");
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering here pairs with the registration in onCreate, so updates keep arriving
        // while the view is destroyed and rebuilt but stop with the fragment.
        super.onDestroy();
        //unregister broadcastreceiver
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onRefresh() {
        // A swipe always reloads from the server, since the refresh flag clears the list first.
        getClubbedData(true);
    }

    /**
     * Adapter over the fragment's shared list that builds one row layout for both item types and
     * lets each Holder choose how to bind by the item's runtime class.
     */
    class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<Object> data;
        private Context context;


        public Adapter(Context context, ArrayList<Object> data) {
            this.context = context;
            this.data = data;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.company_driver_tile, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Holder myHolder = (Holder) holder;
            myHolder.onBind(position);
        }

        /**
         * Used by the selection click handler to read the tapped item.
         */
        Object getItem(int position)
        {
            return data.get(position);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Menu for a management row: edit reopens the add-driver screen with the driver and
         * is_updating true; delete goes through the confirmation in deleteManager.
         */
        private void showPopUp(View view, final DriverListingResponse.Result data, final int position) {
            final PopupMenu popup = new PopupMenu(context, view);
            popup.inflate(R.menu.manager_tile_menu);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case R.id.edit_address: {
                            Intent i = new Intent(context, AddDriverApp.class);
                            i.putExtra("is_updating", true);
                            i.putExtra("data", data);
                            startActivity(i);
                            break;
                        }
                        case R.id.del_address: {
                            deleteManager(position, data);
                            break;
                        }
                    }
                    // Returning false reports the click as not consumed; both actions have already
                    // started by then.
                    return false;
                }
            });
            popup.show();
        }

        /**
         * Holds the views of one row. Views are recycled, so onBind must set every state that
         * differs between items or modes.
         */
        class Holder extends RecyclerView.ViewHolder {
            View info;
            TextView name_mgr;
            private View lay_op;
            private TextView job_txt;
            private TextView phone_mgr;
            private TextView option_menu;
            private ImageView job_img;
            private ImageView mgr_icon;
            private TextView text_eta_distance;
            private TextView text_eta_time;
            private View eta_lay;
            private ToggleButton enable_btn;
            private View lay_enable;

            public Holder(View view) {
                super(view);
                info = view.findViewById(R.id.info);
                name_mgr = (TextView) view.findViewById(R.id.name_mgr);
                lay_op = view.findViewById(R.id.lay_op);
                eta_lay= view.findViewById(R.id.eta_lay);
                job_txt = (TextView) view.findViewById(R.id.job_txt);
                phone_mgr = (TextView) view.findViewById(R.id.phone_mgr);
                option_menu = (TextView) view.findViewById(R.id.option_menu);
                text_eta_distance = view.findViewById(R.id.text_eta_distance);
                text_eta_time=view.findViewById(R.id.text_eta_time);
                job_img = (ImageView) view.findViewById(R.id.job_img);
                mgr_icon = (ImageView) view.findViewById(R.id.mgr_icon);
                lay_enable =  view.findViewById(R.id.lay_enable);
                enable_btn =  view.findViewById(R.id.enable_btn);
            }


            /**
             * Binds by the runtime class of the item: management rows get status, menu and job
             * state; selection rows get the estimate panel and lose the menu and details click.
             * Items of any other class leave the recycled views as they were.
             */
            void onBind(final int position) {
               final Object mData=data.get(position);

                if(mData instanceof DriverListingResponse.Result) {

                    final DriverListingResponse.Result mData1 = (DriverListingResponse.Result) data.get(position);
                    // Management rows never show estimates; this also clears a panel left visible
                    // by a recycled selection row.
                    eta_lay.setVisibility(View.GONE);
                    name_mgr.setText(mData1.name);
                    phone_mgr.setText(mData1.mobileNumber);

                    option_menu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPopUp(option_menu, mData1, position);
                        }
                    });

                    // Both visibility branches are set so a recycled row does not keep the other
                    // mode's state.
                    if(isSelectionMode) {
                        option_menu.setVisibility(View.INVISIBLE);
                        lay_op.setVisibility(View.GONE);
                    }
                    else {
                        option_menu.setVisibility(View.VISIBLE);
                        lay_op.setVisibility(View.VISIBLE);
                    }


                    // Cleared before setChecked so that syncing the toggle to the stored status
                    // does not fire changeStatus.
                    enable_btn.setOnCheckedChangeListener(null);

                    // Only the exact string "1" counts as enabled; null or any other value shows
                    // the toggle off.
                    if ("1".equals(mData1.status)) {
                        enable_btn.setChecked(true);
                    } else {
                        enable_btn.setChecked(false);
                    }

                    // Only "onjob" gets the green icon and the on-job text; every other value,
                    // null included, shows red and off-job.
                    if ("onjob".equals(mData1.jobStatus)) {
                        job_img.setImageResource(R.mipmap.status_green);
                        job_txt.setText(ResourceManager.loadString(mData1.jobStatus.equals("onjob") ? context : context, mData1.jobStatus.equals("onjob") ? R.string.on_job : R.string.off_job));
                    } else {
                        job_img.setImageResource(R.mipmap.status_red);
                        job_txt.setText(ResourceManager.loadString(context, R.string.off_job));
                    }

                    // The requested state comes from the stored status, not isChecked: a driver
                    // stored as "1" is asked to turn off, any other status to turn on.
                    enable_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if ("1".equals(mData1.status)) {
                                changeStatus(enable_btn, false, position, mData1);
                            } else {
                                changeStatus(enable_btn, true, position, mData1);
                            }
                        }
                    });

                    // In selection mode the toggle is shown but cannot be used.
                    if(isSelectionMode) {
                        enable_btn.setEnabled(false);

                    }

                    info.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(context, DriverActivityApp.class);
                            i.putExtra("driver_id", mData1.driverId);
                            i.putExtra("driver_name", mData1.name);
                            context.startActivity(i);
                        }
                    });
                    // The details click is attached first and then removed in selection mode, so
                    // only management rows open the driver activity.
                    if(isSelectionMode) {
                        info.setOnClickListener(null);

                    }


                    // Loads the driver photo as a circle-cropped bitmap, with the default driver
                    // image shown while loading and when the load fails.
                    GlideApp.with(context)
                            .asBitmap()
                            .load(mData1.userImagePath)
                            .placeholder(R.mipmap.driver_man)
                            .error(R.mipmap.driver_man)
                            .circleCrop()
                            .into(mgr_icon);
                }

                else if(mData instanceof DriverDetails) {
                    // Selection rows are read-only: no menu, no operation panel, no details click
                    // and a disabled toggle.
                    final DriverDetails dDetails = (DriverDetails) data.get(position);

                    eta_lay.setVisibility(View.VISIBLE);
                    name_mgr.setText(dDetails.name);
                    phone_mgr.setText(dDetails.mobileNumber);
                    option_menu.setVisibility(View.GONE);
                    lay_op.setVisibility(View.GONE);
                    info.setOnClickListener(null);
                    // Disabling here means the toggle cannot be flipped by a tap in these rows.
                    enable_btn.setEnabled(false);

                    enable_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if ("1".equals(dDetails.status)) {
                                changeStatus(enable_btn, false, position, dDetails);
                            } else {
                                changeStatus(enable_btn, true, position, dDetails);
                            }
                        }
                    });


                    job_img.setVisibility(View.INVISIBLE);
                    enable_btn.setOnCheckedChangeListener(null);

                    if ("1".equals(dDetails.status)) {
                        enable_btn.setChecked(true);
                    } else {
                        enable_btn.setChecked(false);
                    }

                    // With estimates present both values are shown as text; without them the panel
                    // made visible above is hidden again.
                    if(dDetails.estimateTime!=null) {
                        text_eta_distance.setText(dDetails.estimateTime.distance + "");
                        text_eta_time.setText(dDetails.estimateTime.time + "");
                    }
                    else {
                        eta_lay.setVisibility(View.GONE);
                    }

                    GlideApp.with(context)
                            .asBitmap()
                            .load(dDetails.userImagePath)
                            .placeholder(R.mipmap.driver_man)
                            .error(R.mipmap.driver_man)
                            .circleCrop()
                            .into(mgr_icon);
                }


            }
        }


        /**
         * Appends at the end and reports the insert at the old size, so an empty list gets its
         * first item at position 0.
         */
        void add(Object obj) {
            int p = data.size();
            data.add(obj);
            notifyItemInserted(p);
        }

        /**
         * Replaces the item at position and asks for that row to be rebound; position must be
         * inside the list.
         */
        void update(Object obj, int position) {
            data.set(position, obj);
            notifyItemChanged(position);
        }

        /**
         * Callers look the position up again, as the one captured when a row was bound is stale
         * after a delete.
         */
        void remove(int position) {
            data.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Asks the server to switch a management driver on or off. The toggle has already flipped when
     * this runs, so every outcome rebinds the row, which redraws the toggle from data.status. Only
     * an accepted change alters that status, so refusals and failures show the old state again.
     */
    private void changeStatus(final View enable_btn, final boolean isEnable, final int position, final DriverListingResponse.Result data) {

        // isEnable true sends "1", false sends "0", matching the values that onBind reads from
        // status.
        String sts = "0";
        if (isEnable) {
            sts = "1";
        } else {
            sts = "0";
        }

        ServiceManager.INSTANCE.companyDriverChangeStatus(context, data.driverId, sts, new CallBack2<BaseResponse>() {
            @Override
            public void onLoadingStarted() {
                DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
            }

            @Override
            public void onLoadingEnd() {
                DialogUtils.hideApiProgress();
            }

            @Override
            public void onSuccess(BaseResponse baseResponse, final String message) {
                // getStatus() false means the server refused the change. The button has already
                // flipped on tap, so the row is rebound to flip it back; data.status stays untouched.
                if (baseResponse.getStatus()) {
                    if (isEnable) {
                        data.status = "1";
                    } else {
                        data.status = "0";
                    }
                    // Rebinding the row resyncs the toggle from the updated status. The listener
                    // is cleared first there, so this does not loop. The row is looked up again,
                    // as rows move up after a delete.
                    adapter.update(data, managerListData.indexOf(data));
                } else {
                    adapter.update(data, managerListData.indexOf(data));
                }
                // The server's message is shown for both accepted and refused changes.
                Toast.makeText(context, baseResponse.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void fallingInUnknownException() {
                // No toast here or without network; the rebind alone puts the toggle back.
                adapter.update(data, managerListData.indexOf(data));
            }

            @Override
            public void onError(int code, String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                adapter.update(data, managerListData.indexOf(data));
            }

            @Override
            public void networkConnectivityNotFound() {
                adapter.update(data, managerListData.indexOf(data));
            }
        });
    }

    /**
     * Status change for a selection-mode driver, guarded by a yes/no confirmation. Unlike the
     * management version it keeps the captured position and toggles the button directly to undo
     * the flip.
     */
    private void changeStatus(final View enable_btn, final boolean isEnable, final int position, final DriverDetails data) {


        // The request is sent only after the user confirms.
        DialogUtils.showResponseAlert(ResourceManager.loadString(context, R.string.status_change_msg), ResourceManager.loadString(context, R.string.yes), ResourceManager.loadString(context, R.string.no), null, new DialogUtils.AlertCallback() {
            @Override
            public void onPositive() {
                String sts = "0";
                if (isEnable) {
                    sts = "1";
                } else {
                    sts = "0";
                }

                ServiceManager.INSTANCE.companyDriverChangeStatus(context, data.driverId, sts, new CallBack2<BaseResponse>() {
                    @Override
                    public void onLoadingStarted() {
                        DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
                    }

                    @Override
                    public void onLoadingEnd() {
                        DialogUtils.hideApiProgress();
                    }

                    @Override
                    public void onSuccess(BaseResponse baseResponse, final String message) {
                        if (baseResponse.getStatus()) {
                            if (isEnable) {
                                data.status = "1";
                            } else {
                                data.status = "0";
                            }
                            // Uses the position captured at bind time, not a fresh lookup.
                            adapter.update(data, position);
                        } else {
                            ((ToggleButton) enable_btn).toggle();
                        }

                        Toast.makeText(context, baseResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void fallingInUnknownException() {

                    }

                    @Override
                    public void onError(int code, String message) {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        ((ToggleButton) enable_btn).toggle();
                    }

                    @Override
                    public void networkConnectivityNotFound() {

                    }
                });
            }

            @Override
            public void onNegative() {
                // Declining undoes the tap's flip by toggling once more; the instanceof check
                // keeps a non-toggle view from being cast.
                if (enable_btn instanceof ToggleButton) {
                    ((ToggleButton) enable_btn).toggle();
                }
            }

            @Override
            public void onNeutral() {

            }
        });
    }


    /**
     * Deletes a management driver after a yes/no confirmation and removes its row only when the
     * server accepts.
     */
    private void deleteManager(final int position, final DriverListingResponse.Result data) {
        DialogUtils.showResponseAlert(ResourceManager.loadString(context, R.string.delete_mgr_msg), ResourceManager.loadString(context, R.string.yes), ResourceManager.loadString(context, R.string.no), null, new DialogUtils.AlertCallback() {
            @Override
            public void onPositive() {
                ServiceManager.INSTANCE.companyDriverDelete(context, data.driverId, new CallBack2<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse baseResponse, String message) {
                        // The row index is found again from the object, because the position
                        // captured at bind time can be stale after earlier deletes.
                        if (baseResponse.getStatus()) {
                            adapter.remove(managerListData.indexOf(data));
                        }
                        // The server's message is shown for accepted and refused deletes alike.
                        DialogUtils.showResponseAlert(baseResponse.getMessage(), ResourceManager.loadString(context, R.string.okay_txt), null, null, null);
                    }

                    @Override
                    public void onError(int code, String message) {
                        DialogUtils.showResponseAlert(message, ResourceManager.loadString(context, R.string.okay_txt), null, null, null);
                    }

                    // No progress dialog is shown for delete, and without network or on an unknown
                    // exception nothing is shown at all.
                    @Override
                    public void onLoadingStarted() {

                    }

                    @Override
                    public void onLoadingEnd() {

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
            public void onNegative() {

            }

            @Override
            public void onNeutral() {

            }
        });
    }
}
