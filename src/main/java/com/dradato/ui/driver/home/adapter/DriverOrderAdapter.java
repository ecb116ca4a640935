/*
 * Shows a driver's orders as RecyclerView rows. The adapter keeps the caller's list without
 * copying it. onBindViewHolder takes the order at each position, and populateData fills the row's
 * date, addresses, delivery type, status badge and driver photo. updateCancelOrder and
 * updateDeliveredOrder change an order's status in place by id and ask RecyclerView to rebind only
 * that row, so populateData redraws it with the new status.
 */
package com.dradato.ui.driver.home.adapter;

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
import com.dradato.networking.response.DriverOrderResponse;
import com.dradato.ui.custome.RoundedImageView;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DateTimeUtils;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DriverOrderAdapter extends RecyclerView.Adapter<DriverOrderAdapter.ViewHolder> {

    /**
     * Labels the log entries written when an update method catches an exception.
     */
    private final String TAG = DriverOrderAdapter.class.getSimpleName();

    private Context context;
    /**
     * Held by reference, so getItemCount always reads the list's current size; changes made to it
     * elsewhere show only after a notify call.
     */
    private List<DriverOrderResponse.Result> list;

    public DriverOrderAdapter(Context context, List<DriverOrderResponse.Result> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the layout params from the row's XML are applied.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.driver_order_tile_n, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DriverOrderAdapter.ViewHolder holder, int position) {
        DriverOrderResponse.Result driverorder = getItem(position);
        populateData(holder, driverorder, position);
    }

    private void populateData(ViewHolder holder, final DriverOrderResponse.Result result, final int position) {
        holder.package_date.setText(DateTimeUtils.getReadableDate(result.getOrderTime()).toUpperCase());

        // Every branch sets the same default package icon, and the status checks below replace it
        // for cancelled, delivered and claimed orders.
        if (result.getDeliveryType().equalsIgnoreCase(DeliveryType.NORMAL.toString())) {
            holder.type_icon.setBackgroundResource(R.drawable.package_svg);
        } else if (result.getDeliveryType().equalsIgnoreCase(DeliveryType.SALES.toString())) {
            holder.type_icon.setBackgroundResource(R.drawable.package_svg);
        } else {
            holder.type_icon.setBackgroundResource(R.drawable.package_svg);
        }

        holder.src_address.setText(result.getSenderAddress());
        holder.dst_address.setText(result.getReceiverAddress());

        holder.package_del_type.setText(ResourceManager.loadString(context, R.string.delivery_type_n) + " " + StringUtils.capitalizeFirstLetter(result.getDeliveryType()));


        String statusBefore = result.getStatus();

        // The text is cleared first because rows are recycled. A status that matches none of the
        // checks below leaves the badge text empty instead of showing a previous order's label.
        holder.status.setText("");

        // Statuses are compared with exact, case-sensitive equals, unlike the delivery type above.
        // Each of the three cancel statuses gets the cancelled icon and label in white on the
        // cancel background.
        if (statusBefore.equals(OrderStatus.ORDER_CANCEL_SENDER.toString()) || statusBefore.equals(OrderStatus.ORDER_CANCEL_RECEIVER.toString())
                || statusBefore.equals(OrderStatus.ORDER_CANCEL_DRIVER.toString())) {
            holder.type_icon.setBackgroundResource(R.drawable.package_cancelled_svg);
            holder.status.setText(holder.status.getContext().getString(R.string.cancelled));
            holder.status.setTextColor(holder.status.getContext().getResources().getColor(R.color.white));
            holder.status.setBackgroundResource(R.drawable.order_cancel_bg);
        }

        // For example, a status equal to ORDER_DELIVERED gives the delivered label and icon in
        // white on the delivered background.
        if (statusBefore.equals(OrderStatus.ORDER_DELIVERED.toString())) {
            holder.status.setText(holder.status.getContext().getString(R.string.delivered));
            holder.type_icon.setBackgroundResource(R.drawable.package_delivered_svg);
            holder.status.setTextColor(holder.status.getContext().getResources().getColor(R.color.white));
            holder.status.setBackgroundResource(R.drawable.order_delivered_bg);

        }

        // Auto-cancelled orders share the cancelled icon and background but get their own label.
        if (statusBefore.equals(OrderStatus.ORDER_AUTO_CANCEL.toString())) {
            holder.type_icon.setBackgroundResource(R.drawable.package_cancelled_svg);
            holder.status.setText(holder.status.getContext().getString(R.string.auto_cancelled));
            holder.status.setTextColor(holder.status.getContext().getResources().getColor(R.color.white));
            holder.status.setBackgroundResource(R.drawable.order_cancel_bg);
        }

        // A claimed order keeps the plain package icon and uses gray text on the claim background.
        if (statusBefore.equals(OrderStatus.ORDER_PICKED.toString())) {
            holder.status.setText(holder.status.getContext().getString(R.string.order_claimed));
            holder.type_icon.setBackgroundResource(R.drawable.package_svg);
            holder.status.setTextColor(holder.status.getContext().getResources().getColor(R.color.gray));
            holder.status.setBackgroundResource(R.drawable.order_claim_bg);
        }

        // No icon is set here, so a package-picked order keeps the default package icon chosen
        // from the delivery type.
        if (statusBefore.equals(OrderStatus.ORDER_PICK_PACKAGE.toString())) {
            holder.status.setText(holder.status.getContext().getString(R.string.package_picked));
            holder.status.setTextColor(holder.status.getContext().getResources().getColor(R.color.white));
            holder.status.setBackgroundResource(R.drawable.order_shipped_bg);
        }

        String image = result.getDriverImage();
        // With a usable URL, Picasso loads the photo scaled to 100 by 100 and shows person_button
        // while loading and on failure. Otherwise the view is set to GONE and takes no space.
        if (StringUtils.isValid(image)) {
            holder.person_img.setVisibility(View.VISIBLE);
            Picasso.with(context)
                    .load(image)
                    .placeholder(R.mipmap.person_button)
                    .error(R.mipmap.person_button)
                    .resize(100, 100)
                    .into(holder.person_img);
        } else {
            holder.person_img.setVisibility(View.GONE);
        }

    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list. RecyclerView asks only for
     * positions below getItemCount.
     */
    private DriverOrderResponse.Result getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up each child view once, when the row is inflated, so binding does not search the
     * layout again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView type_icon;
        private TextView status;
        private RoundedImageView person_img;

        private TextView package_date;

        private TextView package_del_type;

        private TextView src_address;
        private TextView dst_address;

        public ViewHolder(View itemView) {
            super(itemView);
            type_icon = (ImageView) itemView.findViewById(R.id.type_icon);
            status = itemView.findViewById(R.id.status);
            person_img = (RoundedImageView) itemView.findViewById(R.id.person_img);

            package_date = (TextView) itemView.findViewById(R.id.package_date);

            package_del_type = (TextView) itemView.findViewById(R.id.package_del_type);

            src_address = itemView.findViewById(R.id.src_address);
            dst_address = itemView.findViewById(R.id.dst_address);
        }
    }

    /**
     * Finds the first order whose id equals orderId, marks it as cancelled by the driver and
     * rebinds just that row. An unmatched id changes nothing. Any exception, such as one from an
     * order with a null id, is logged and ends the search.
     */
    public void updateCancelOrder(String orderId) {
        try {
            for (int i = 0; i < list.size(); i++) {
                DriverOrderResponse.Result item = list.get(i);
                if (item.getOrderId().equals(orderId)) {
                    item.setStatus(OrderStatus.ORDER_CANCEL_DRIVER.toString());
                    // The item has already been changed in place, so set stores the same object
                    // back at index i.
                    list.set(i, item);
                    notifyItemChanged(i);
                    break;
                }
            }
        } catch (Exception e) {
            AppLogger.e(TAG, "updateCancelOrder : Exception while updating orderId : " + orderId, e);
        }

    }

    /**
     * Uses the same search as updateCancelOrder but sets the delivered status, so the row redraws
     * with the delivered badge and icon.
     */
    public void updateDeliveredOrder(String orderId) {
        try {
            for (int i = 0; i < list.size(); i++) {
                DriverOrderResponse.Result item = list.get(i);
                if (item.getOrderId().equals(orderId)) {
                    item.setStatus(OrderStatus.ORDER_DELIVERED.toString());
                    list.set(i, item);
                    notifyItemChanged(i);
                    break;
                }
            }
        } catch (Exception e) {
            AppLogger.e(TAG, "updateDeliveredOrder : Exception while updating orderId : " + orderId, e);
        }

    }
}
