/*
 * Shows sent orders as sent_order_tile rows in a RecyclerView, from a list it keeps by reference.
 * onBindViewHolder takes the row's entry and populateData rewrites every view of the reused
 * ViewHolder from it. updateCancelOrder edits an entry in place and asks the RecyclerView to
 * rebind only that row.
 */
package com.dradato.ui.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradato.R;
import com.dradato.constants.DeliveryType;
import com.dradato.constants.OrderStatus;
import com.dradato.networking.response.UserOrderResponse;
import com.dradato.ui.custome.RoundedImageView;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DateTimeUtils;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SentOrderAdapter extends RecyclerView.Adapter<SentOrderAdapter.ViewHolder> {

    private final String TAG = SentOrderAdapter.class.getSimpleName();
    /**
     * Shared with the caller, so edits on either side change the same entries; the RecyclerView
     * only sees them after a notify call.
     */
    private List<UserOrderResponse.Result> list;
    private Context context;

    public SentOrderAdapter(Context context, List<UserOrderResponse.Result> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false keeps the RecyclerView's layout
        // params and leaves the attaching to it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sent_order_tile, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        UserOrderResponse.Result item = getItem(position);
        populateData(holder, item, position);
    }

    /**
     * Every view is set on each bind, including hiding the price and the stamp, because a
     * ViewHolder may still carry the previous row's state. Delivery type and status are expected
     * to be non-null strings.
     */
    private void populateData(ViewHolder viewHolder, UserOrderResponse.Result item, int pos) {
        viewHolder.package_date.setText(DateTimeUtils.getReadableDate(item.getOrderTime()).toUpperCase());
        // Matches the delivery type ignoring case; a type equal to neither the NORMAL nor the
        // SALES string falls back to the normal icon with no price.
        if (item.getDeliveryType().equalsIgnoreCase(DeliveryType.NORMAL.toString())) {
            viewHolder.type_icon.setImageResource(R.mipmap.normal_package);
            viewHolder.price.setVisibility(View.INVISIBLE);
        } else if (item.getDeliveryType().equalsIgnoreCase(DeliveryType.SALES.toString())) {
            viewHolder.type_icon.setImageResource(R.mipmap.sale_package);
            viewHolder.price.setText(item.getPrice());
            viewHolder.price.setVisibility(View.VISIBLE);
        } else {
            viewHolder.type_icon.setImageResource(R.mipmap.normal_package);
            viewHolder.price.setVisibility(View.INVISIBLE);
        }
        viewHolder.src_address.setText(item.getSenderAddress());
        // Without a valid receiver address the row shows the sent_location text in red. Black is
        // restored otherwise, since the holder may have been red before.
        if (!StringUtils.isValid(item.getReceiverAddress())) {
            viewHolder.dst_address.setText(ResourceManager.loadString(context, R.string.sent_location));
            viewHolder.dst_address.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            viewHolder.dst_address.setText(item.getReceiverAddress());
            viewHolder.dst_address.setTextColor(context.getResources().getColor(R.color.black));
        }
        viewHolder.package_del_type.setText(ResourceManager.loadString(context, R.string.delivery_type_n) + " " + StringUtils.capitalizeFirstLetter(item.getDeliveryType()));

        String status = item.getStatus();
        // Reset before the status checks. A status matching one of the three cancel values, the
        // delivered value or the auto-cancel value shows that stamp; any other status leaves it
        // hidden.
        viewHolder.stamp_icon.setVisibility(View.GONE);
        if (status.equals(OrderStatus.ORDER_CANCEL_SENDER.toString())
                || status.equals(OrderStatus.ORDER_CANCEL_RECEIVER.toString())
                || status.equals(OrderStatus.ORDER_CANCEL_DRIVER.toString())) {
            viewHolder.stamp_icon.setVisibility(View.VISIBLE);
            viewHolder.stamp_icon.setImageResource(R.mipmap.cancelled);
        }
        if (status.equals(OrderStatus.ORDER_DELIVERED.toString())) {
            viewHolder.stamp_icon.setVisibility(View.VISIBLE);
            viewHolder.stamp_icon.setImageResource(R.mipmap.delivered);
        }
        if (status.equals(OrderStatus.ORDER_AUTO_CANCEL.toString())) {
            viewHolder.stamp_icon.setVisibility(View.VISIBLE);
            viewHolder.stamp_icon.setImageResource(R.mipmap.auto_cancelled);
        }

        String imgSrc = item.getDriverImage();

        // Picasso fetches the driver image asynchronously, shows person_button while loading or if
        // loading fails, and resizes it to 100 by 100 pixels. Rows with no valid URL drop the view
        // from the layout.
        if (StringUtils.isValid(imgSrc)) {
            viewHolder.person_img.setVisibility(View.VISIBLE);
            Picasso.with(context)
                    .load(imgSrc)
                    .placeholder(R.mipmap.person_button)
                    .error(R.mipmap.person_button)
                    .resize(100, 100)
                    .into(viewHolder.person_img);
        } else {
            viewHolder.person_img.setVisibility(View.GONE);
        }

        // Both branches set the icon so a recycled holder never shows the previous row's check.
        if (item.getSeen()) {
            viewHolder.status_img.setImageResource(R.mipmap.check_green);
        } else {
            viewHolder.status_img.setImageResource(R.mipmap.check_grey);
        }
    }

    private UserOrderResponse.Result getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Walks the list for the first entry whose order id equals orderId, sets its status to "7" and
     * rebinds that row so populateData redraws the stamp. The break leaves any later duplicates
     * untouched, no match changes nothing, and an exception such as a null order id on an entry is
     * logged and swallowed.
     */
    public void updateCancelOrder(String orderId) {
        try {
            for (int i = 0; i < list.size(); i++) {
                UserOrderResponse.Result resultItem = list.get(i);
                if (resultItem.getOrderId().equals(orderId)) {
                    resultItem.setStatus("7");
                    list.set(i, resultItem);
                    notifyItemChanged(i);
                    break;
                }
            }

        } catch (Exception e) {
            AppLogger.e(TAG, "Exception while updating orderId : " + orderId, e);
        }
    }

    /**
     * Holds the tile's child views found once at creation, so each bind only sets their contents.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView type_icon;
        private ImageView stamp_icon, status_img;
        private RoundedImageView person_img;
        private TextView package_date,
                price,
                package_del_type,
                src_address,
                dst_address;

        public ViewHolder(View itemView) {
            super(itemView);
            type_icon = (ImageView) itemView.findViewById(R.id.type_icon);
            stamp_icon = (ImageView) itemView.findViewById(R.id.stamp_icon);
            status_img = (ImageView) itemView.findViewById(R.id.status_img);
            person_img = (RoundedImageView) itemView.findViewById(R.id.person_img);
            package_date = (TextView) itemView.findViewById(R.id.package_date);
            price = (TextView) itemView.findViewById(R.id.price);
            package_del_type = (TextView) itemView.findViewById(R.id.package_del_type);
            src_address = (TextView) itemView.findViewById(R.id.src_address);
            dst_address = (TextView) itemView.findViewById(R.id.dst_address);
        }
    }
}
