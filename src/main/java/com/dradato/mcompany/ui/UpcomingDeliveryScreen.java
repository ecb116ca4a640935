/*
 * Shows a paged, pull-to-refresh list of upcoming orders fetched through ServiceManager ten at a
 * time, and lets the user pick a driver for an order. onCreateView loads the first page and the
 * EndlessScroller supplies later offsets. populateData appends each page to dataList, which the
 * adapter shares. onRefresh bumps refreshCount, empties the list and restarts at offset 0, and
 * getData drops replies whose captured generation is older. Tapping a tile's assign button saves
 * the order in c_orderInfo and opens a driver selection screen; onActivityResult then sends the
 * chosen driver id for that order through setDriver.
 */
package com.dradato.mcompany.ui;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradato.R;
import com.dradato.networking.CallBack;
import com.dradato.networking.CallBack2;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.BaseResponse;
import com.dradato.networking.response.DriverOrderResponse;
import com.dradato.ui.custome.RoundedImageView;
import com.dradato.ui.utils.EndlessScroller;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DateTimeUtils;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.ResourceManager;

import java.util.ArrayList;
import java.util.List;

public class UpcomingDeliveryScreen extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = UpcomingDeliveryScreen.class.getSimpleName();
    private Context context;
    private SwipeRefreshLayout ptr_upcoming_delivery;
    /**
     * The same list object the adapter holds, so clearing it in onRefresh also empties the
     * adapter.
     */
    private ArrayList<DriverOrderResponse.Result> dataList;
    private Adapter adapter;
    private View no_upc_order;
    private RecyclerView del_listing;
    /**
     * Order whose assign button was tapped last; onActivityResult reads it because the returned
     * result does not carry the order.
     */
    private DriverOrderResponse.Result c_orderInfo;
    /**
     * Offset of the next page to request, sent as a string together with LIMIT; the scroller sets
     * it and onRefresh resets it to 0.
     */
    private int offset = 0;
    private final int LIMIT = 10;
    /**
     * Refresh generation, incremented on each pull-to-refresh; getData captures it so pages from
     * before a refresh can be recognised.
     */
    private int refreshCount = 0;

    public static UpcomingDeliveryScreen getInstance(){
        return new UpcomingDeliveryScreen();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }



    /**
     * The list and adapter are made once per fragment instance, using the context stored in
     * onAttach, which the framework calls before onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataList = new ArrayList<>();
        adapter = new Adapter(context,dataList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.upcoming_del_screen,container,false);
        ImageView icon_no_content = (ImageView)view.findViewById(R.id.icon_no_content);
        icon_no_content.setImageResource(R.mipmap.no_home_delivery);

        ptr_upcoming_delivery = (SwipeRefreshLayout)view.findViewById(R.id.ptr_upcoming_delivery);
        ptr_upcoming_delivery.setRefreshing(false);
        ptr_upcoming_delivery.setOnRefreshListener(this);

        no_upc_order = view.findViewById(R.id.no_upc_order);

        del_listing = (RecyclerView)view.findViewById(R.id.del_listing);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(del_listing.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        del_listing.setLayoutManager(layoutManager);
        del_listing.setAdapter(adapter);

        // onLoadMore hands over the offset to fetch; it is stored in the field before getData
        // reads it.
        del_listing.addOnScrollListener(new EndlessScroller(layoutManager) {
            @Override
            public void onLoadMore(int current_page, int offset, RecyclerView view) {
                UpcomingDeliveryScreen.this.offset = offset;
                getData(false);
            }

            @Override
            public void moveToTop(int page) {
            }
        });


        // Initial load at the current offset with isRefreshing false, so the blocking progress
        // dialog is used rather than the swipe spinner.
        getData(false);
        return view;
    }

    private void showList(){
        no_upc_order.setVisibility(View.GONE);
        del_listing.setVisibility(View.VISIBLE);
    }

    private void showNoContent(){
        no_upc_order.setVisibility(View.VISIBLE);
        del_listing.setVisibility(View.GONE);
    }


    /**
     * Requests one page of LIMIT items at the current offset; isRefreshing picks the indicator and
     * decides whether the swipe spinner must be stopped.
     */
    private void getData(final boolean isRefreshing){
        // For example, a page requested at generation 0 that comes back after one pull-to-refresh
        // (refreshCount now 1) fails the check in onSuccess.
        final int generation = refreshCount;
        ServiceManager.INSTANCE.getDriverUpcomingOrderListing(context,""+LIMIT,""+offset, new CallBack<DriverOrderResponse>() {
            @Override
            public void onLoadingStarted() {
                // Only the first page of a normal load shows a dialog; later pages (offset > 0)
                // load without blocking the scrolling list, and refreshes use the spinner.
                if(offset==0 && !isRefreshing) {
                    DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
                }
            }

            @Override
            public void onLoadingEnd() {
                if(isRefreshing) {
                    ptr_upcoming_delivery.setRefreshing(false);
                }
                // Called even when no dialog was shown for this request.
                DialogUtils.hideApiProgress();
            }

            @Override
            public void onSuccess(DriverOrderResponse result, String message) {
                if(isRefreshing) {
                    ptr_upcoming_delivery.setRefreshing(false);
                }
                // The spinner is stopped in every outcome branch as well as in onLoadingEnd. A page
                // asked for before the last refresh is dropped.
                if (generation == refreshCount) {
                    populateData(result);
                }
            }

            @Override
            public void onErrorResponse(DriverOrderResponse errorResult, String message, String s) {
                if(isRefreshing) {
                    ptr_upcoming_delivery.setRefreshing(false);
                }
            }

            @Override
            public void onError(int code, String message) {
                if(isRefreshing) {
                    ptr_upcoming_delivery.setRefreshing(false);
                }
            }
        });
    }


    /**
     * Each order goes in through addItem, which notifies one insertion per item. The empty view is
     * chosen from the total size, not the page size: an empty later page after 10 items still
     * shows the list. A null result.result makes the loop throw, and the exception is only logged,
     * leaving the views unchanged.
     */
    private void populateData(DriverOrderResponse result){
        try {
            for(DriverOrderResponse.Result orderDetail:result.result){
                adapter.addItem(orderDetail);

            }
            // adapter.data is the same list as dataList, so this counts every item loaded so far.
            if(adapter.data.size() == 0){
                showNoContent();
            }else{
                showList();
            }

        }catch (Exception e){
            AppLogger.e(TAG,"Error",e);
        }

    }


    /**
     * Order matters: refreshCount is bumped before the new request so pages already in flight are
     * dropped, the list is cleared and the adapter notified before any page arrives, and offset is
     * reset so getData asks for the first page.
     */
    @Override
    public void onRefresh() {
        refreshCount++;
        dataList.clear();
        adapter.notifyDataSetChanged();
        offset = 0;
        getData(true);
    }


    /**
     * Adapter over the fragment's dataList; it appends items itself, while clearing is done by the
     * fragment through the shared list.
     */
    class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private List<DriverOrderResponse.Result> data;

        public Adapter(Context context, List<DriverOrderResponse.Result> data){
            this.context = context;
            this.data = data;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.n_driver_upcoming_tile,parent,false);
            return new ViewHolder(view);
        }

        /**
         * Appends and notifies only the new last position; for example, adding a third item
         * notifies position 2.
         */
        void addItem(DriverOrderResponse.Result orderObj){
            data.add(orderObj);
            notifyItemInserted(data.size()-1);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ViewHolder)holder).onBind(data.get(position),position);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }


        class ViewHolder extends RecyclerView.ViewHolder{

            private ImageView type_icon,stamp_icon;
            private RoundedImageView person_img;
            private TextView package_date,price,package_del_type,src_address,dst_address;
            private Button assign_driver;

            public ViewHolder(View itemView){
                super(itemView);
                type_icon = (ImageView)itemView.findViewById(R.id.type_icon);
                stamp_icon = (ImageView)itemView.findViewById(R.id.stamp_icon);
                person_img = (RoundedImageView)itemView.findViewById(R.id.person_img);

                package_date = (TextView)itemView.findViewById(R.id.package_date);
                price = (TextView)itemView.findViewById(R.id.price);
                package_del_type = (TextView)itemView.findViewById(R.id.package_del_type);
                src_address = (TextView)itemView.findViewById(R.id.src_address);
                dst_address = (TextView)itemView.findViewById(R.id.dst_address);

                assign_driver = (Button)itemView.findViewById(R.id.assign_driver);


            }

            /**
             * Fills in the addresses, the order id line and the upper-cased readable order time.
             * The click listener is replaced on every bind, so a recycled holder always acts on
             * the order it currently shows.
             */
            void onBind(final DriverOrderResponse.Result obj, int index){


                src_address.setText(obj.getSenderAddress());
                dst_address.setText(obj.getReceiverAddress());
                package_del_type.setText(ResourceManager.loadString(context, R.string.order_id_txt)+" : "+obj.getOrderId());
                package_date.setText(DateTimeUtils.getReadableDate(obj.getOrderTime()).toUpperCase());

                assign_driver.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        c_orderInfo = obj;
                        // The host activity is started with request code 1 after being cast to
                        // UpcomingDeliveryApp, so the context must be that activity or the cast
                        // throws ClassCastException; the order goes along under "DAO", with
                        // "isSelection" set to true.
                        Intent dm = new Intent(context, MDriverListApp.class);
                        dm.putExtra("isSelection", true);
                        dm.putExtra("DAO", obj);
                        ((UpcomingDeliveryApp)context).startActivityForResult(dm, 1);
                    }
                });

            }
        }
    }

    /**
     * Handles only request code 1 with RESULT_OK. The driver id comes from the "id" extra, or an
     * empty string if it is absent, and is assigned to the order saved in c_orderInfo when the
     * button was tapped.
     */
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle b = data.getExtras();
                if (b != null) {
                    String d_id = b.containsKey("id")?b.getString("id"):"";
                    String d_code = b.containsKey("c_id")?b.getString("c_id"):"";
                    setDriver(d_id, c_orderInfo.getOrderId());
                }
            }
        }
    }


    /**
     * Sends the driver and order ids to the server with a progress dialog around the call; a
     * success reply shows the server message as a toast whatever its status, and onError shows the
     * error message.
     */
    private void setDriver(String d_id,String o_id){
        ServiceManager.INSTANCE.driverManagerSetDriver(context,d_id,o_id, new CallBack2<BaseResponse>() {
            @Override
            public void onLoadingStarted() {
                DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
            }

            @Override
            public void onLoadingEnd() {
                DialogUtils.hideApiProgress();
            }

            @Override
            public void onSuccess(BaseResponse result, String message) {
                if(result.getStatus()){
                    Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(int code, String message) {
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
