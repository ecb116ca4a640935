/*
 * Shows the activity history of one driver as a vertical list of order tiles. getInstance stores
 * the driver id in the arguments. onCreateView binds the RecyclerView and, when an id is present,
 * requests the activity through ServiceManager. The response list replaces the adapter contents
 * and switches between the list and a no-content message. The adapter is created in onCreate
 * around dataList and refills that same list, so the fragment and the adapter share one backing
 * collection.
 */
package com.dradato.mcompany.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradato.R;
import com.dradato.constants.DeliveryType;
import com.dradato.constants.OrderStatus;
import com.dradato.networking.CallBack2;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.mcompany.DriverActivityResponse;
import com.dradato.ui.custome.RoundedImageView;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DateTimeUtils;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DriverActivityScreen extends Fragment {
    public static final String TAG = DriverActivityScreen.class.getSimpleName();
    /**
     * Argument key holding the id of the driver whose activity is fetched in onCreateView.
     */
    public static final String DRIVER_ID ="driver_id";
    public static final String DRIVER_NAME ="driver_name";

    private Adapter adapter;
    /**
     * The same ArrayList instance is handed to the adapter, so Adapter.addData changes this list
     * in place.
     */
    private ArrayList<DriverActivityResponse.Activity> dataList;
    private RecyclerView driver_list;
    private TextView no_content;

    public static DriverActivityScreen getInstance(String driverId) {
        final Bundle arg = new Bundle();
        arg.putString(DRIVER_ID, driverId);
        final DriverActivityScreen frag = new DriverActivityScreen();
        frag.setArguments(arg);
        return frag;
    }

    private Context context;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onAttach runs before onCreate, so context is already set when the adapter is built.
        // Creating the adapter here lets it outlive any recreation of the view.
        super.onCreate(savedInstanceState);
        dataList = new ArrayList<>();
        adapter = new Adapter(context,dataList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.driver_activity_screen, container, false);
        setUpView(v);

        // get arguments
        Bundle arg = getArguments();
        // The request runs only when the driver id key is present. Otherwise the list stays empty
        // and neither view's visibility is changed.
        if (arg != null) {
            // get data
            if (arg.containsKey(DRIVER_ID))
                getData(arg.getString(DRIVER_ID));
        }
        return v;
    }

    private void setUpView(View v)
    {
        driver_list = v.findViewById(R.id.driver_list);
        no_content = v.findViewById(R.id.no_content);

        //set recycler view
        LinearLayoutManager manager = new LinearLayoutManager(driver_list.getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        driver_list.setLayoutManager(manager);
        // The adapter is attached while still empty. The notifyDataSetChanged call in addData
        // redraws the list once the data arrives.
        driver_list.setAdapter(adapter);
    }

    /**
     * showList and showNoRecord toggle the same pair of views, so exactly one of the list and the
     * message is visible after either call.
     */
    private void showList()
    {
        driver_list.setVisibility(View.VISIBLE);
        no_content.setVisibility(View.GONE);
    }
    private void showNoRecord()
    {
        driver_list.setVisibility(View.GONE);
        no_content.setVisibility(View.VISIBLE);
    }

    private void getData(String driver_id)
    {
        // Progress is shown for the whole request and hidden in onLoadingEnd. Only onSuccess
        // changes the screen.
        ServiceManager.INSTANCE.companyDriverActivity(
                context, driver_id, new CallBack2<DriverActivityResponse>() {
                    @Override
                    public void onLoadingStarted() {
                        DialogUtils.showApiProgress(ResourceManager.loadString(context,
                                R.string.loading_message));
                    }

                    @Override
                    public void onSuccess(DriverActivityResponse response, String message) {

                        populateData(response.result);
                    }

                    @Override
                    public void onError(int code, String message) {
                    }

                    @Override
                    public void onLoadingEnd() {
                        DialogUtils.hideApiProgress();
                    }

                    @Override
                    public void fallingInUnknownException() {

                    }

                    @Override
                    public void networkConnectivityNotFound() {

                    }

                });
    }

    private void populateData(List<DriverActivityResponse.Activity> list)
    {
        try {
            // addData ignores a null list. The following size() call would then throw, and the
            // catch below logs it, leaving visibility unchanged.
            adapter.addData(list);
            // For example, 0 activities shows the no-content text, while 4 activities shows the
            // list.
            if(list.size() > 0)
                showList();
            else
                showNoRecord();

        }catch(Exception e)
        {
            AppLogger.e(TAG, "Error", e);
        }
    }

    class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        /**
         * This is the fragment's dataList, so getItemCount reflects every addData call.
         */
        private ArrayList<DriverActivityResponse.Activity> list;
        private Context context;

        public Adapter(Context context, ArrayList<DriverActivityResponse.Activity> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.driver_activity_tile, parent, false);
            return new Adapter.Holder(v);

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((Adapter.Holder)holder).bind(position);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        // add data
        void addData(List<DriverActivityResponse.Activity> list) {
            // Replaces the contents instead of appending. For example, 3 existing items followed
            // by a 5-item response leaves 5 items.
            if (list != null) {
                this.list.clear();
                this.list.addAll(list);
                notifyDataSetChanged();
            }
        }

        class Holder extends RecyclerView.ViewHolder
        {
            private ImageView type_icon,stamp_icon;
            private ImageView status_img;
            private RoundedImageView person_img;
            private TextView src_address, dst_address,price,package_del_type;
            private TextView package_date;

            /**
             * The child views are looked up once per holder and reused on every later bind.
             */
            public Holder(View itemView) {
                super(itemView);

                type_icon = itemView.findViewById(R.id.type_icon);
                stamp_icon = itemView.findViewById(R.id.stamp_icon);
                status_img = itemView.findViewById(R.id.status_img);
                person_img = itemView.findViewById(R.id.person_img);
                package_date = itemView.findViewById(R.id.package_date);
                price = itemView.findViewById(R.id.price);
                package_del_type = itemView.findViewById(R.id.package_del_type);
                src_address = itemView.findViewById(R.id.src_address);
                dst_address = itemView.findViewById(R.id.dst_address);
            }

            void bind(int position)
            {
                // Holders are recycled, so every view touched below is set on each bind, so that
                // no state carries over from the previous item.
                DriverActivityResponse.Activity dao = list.get(position);

                package_date.setText(DateTimeUtils.getReadableDate(dao.getOrderTime()).toUpperCase());

                // Delivery types are compared ignoring case. Any type other than NORMAL or SALES
                // gets the normal icon. The price is made INVISIBLE in every branch, which keeps
                // its layout space.
                if(dao.getDeliveryType().equalsIgnoreCase(DeliveryType.NORMAL.toString()))
                {
                    type_icon.setImageResource(R.mipmap.normal_package);
                    price.setVisibility(View.INVISIBLE);
                }
                else if(dao.getDeliveryType().equalsIgnoreCase(DeliveryType.SALES.toString()))
                {
                    type_icon.setImageResource(R.mipmap.sale_package);
                    price.setVisibility(View.INVISIBLE);
                }
                else {
                    type_icon.setImageResource(R.mipmap.normal_package);
                    price.setVisibility(View.INVISIBLE);
                }
                src_address.setText(dao.getSenderAddress());

                // An invalid receiver address shows the placeholder string in red. The else branch
                // resets the colour to black because a recycled holder may still be red.
                if(!StringUtils.isValid(dao.getReceiverAddress())){
                    dst_address.setText(ResourceManager.loadString(context,R.string.sent_location));
                    dst_address.setTextColor(context.getResources().getColor(R.color.red));
                }
                else{
                    dst_address.setText(dao.getReceiverAddress());
                    dst_address.setTextColor(context.getResources().getColor(R.color.black));
                }
                package_del_type.setText(ResourceManager.loadString(context,R.string.delivery_type_n)+" "+StringUtils.capitalizeFirstLetter(dao.getDeliveryType()));


                String status = dao.getStatus();

                //setting stamp
                stamp_icon.setVisibility(View.GONE);

                // Status is compared case-sensitively, unlike the delivery type. Any of the three
                // cancel statuses shows the cancelled stamp.
                if ((status.equals(OrderStatus.ORDER_CANCEL_SENDER.toString()) ||
                        status.equals(OrderStatus.ORDER_CANCEL_RECEIVER.toString())
                        || status.equals(OrderStatus.ORDER_CANCEL_DRIVER.toString()))) {
                    stamp_icon.setVisibility(View.VISIBLE);
                    stamp_icon.setImageResource(R.mipmap.cancelled);
                }

                if ((status.equals(OrderStatus.ORDER_DELIVERED.toString()))) {
                    stamp_icon.setVisibility(View.VISIBLE);
                    stamp_icon.setImageResource(R.mipmap.delivered);
                }

                // The checks are independent ifs, so a status matching none of them leaves the
                // stamp hidden.
                if ((status.equals(OrderStatus.ORDER_AUTO_CANCEL.toString()))) {
                    stamp_icon.setVisibility(View.VISIBLE);
                    stamp_icon.setImageResource(R.mipmap.auto_cancelled);
                }
            }
        }
    }
}
