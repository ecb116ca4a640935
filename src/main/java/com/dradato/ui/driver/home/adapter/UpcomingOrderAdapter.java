/*
 * Lists a driver's upcoming orders as RecyclerView rows. It keeps the caller's list without
 * copying it. onBindViewHolder hands each position's order to populateData, which sets the icon
 * and price by delivery type, then the addresses, the order reference line, the date and the
 * driver photo.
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
import com.dradato.networking.response.DriverOrderResponse;
import com.dradato.ui.custome.RoundedImageView;
import com.dradato.utils.DateTimeUtils;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class UpcomingOrderAdapter extends RecyclerView.Adapter<UpcomingOrderAdapter.ViewHolder> {

    private Context context;
    private List<DriverOrderResponse.Result> list;

    public UpcomingOrderAdapter(Context context, List<DriverOrderResponse.Result> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.driver_upcoming_tile_n, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(UpcomingOrderAdapter.ViewHolder holder, int position) {
        DriverOrderResponse.Result result = getItem(position);
        populateData(holder, result, position);
    }

    private void populateData(ViewHolder holder, final DriverOrderResponse.Result result, final int position) {


        // The delivery type is compared ignoring case. Only a SALES order shows its price. NORMAL
        // and any other type get the new-package icon and an INVISIBLE price, which hides the
        // price but keeps its space so the row layout does not shift.
        if (result.getDeliveryType().equalsIgnoreCase(DeliveryType.NORMAL.toString())) {
            holder.type_icon.setBackgroundResource(R.drawable.package_new_svg);
            holder.price.setVisibility(View.INVISIBLE);
        } else if (result.getDeliveryType().equalsIgnoreCase(DeliveryType.SALES.toString())) {
            holder.type_icon.setBackgroundResource(R.drawable.package_svg);
            holder.price.setText(result.getPrice());
            holder.price.setVisibility(View.VISIBLE);
        } else {
            holder.type_icon.setBackgroundResource(R.drawable.package_new_svg);
            holder.price.setVisibility(View.INVISIBLE);
        }

        // These are set on every bind, so a recycled row never keeps the previous order's
        // addresses.
        holder.src_address.setText(result.getSenderAddress());
        holder.dst_address.setText(result.getReceiverAddress());

        // The line reads the order-id label, then " : ", then the order's multiple reference id.
        holder.package_del_type.setText(ResourceManager.loadString(context, R.string.order_id_txt) + " : " + result.getMultipleReferenceId());
        holder.package_date.setText(DateTimeUtils.getReadableDate(result.getOrderTime()).toUpperCase());

        String image = result.getDriverImage();
        // Photo handling matches the order list: a 100 by 100 Picasso load with person_button as
        // placeholder and error image, or a GONE view when the URL is not usable.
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
     * Throws for positions outside the list; RecyclerView asks only for positions below
     * getItemCount.
     */
    private DriverOrderResponse.Result getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the row's views once at inflation. The price field exists only in this holder, which
     * matches the upcoming row layout.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView type_icon;
        private RoundedImageView person_img;

        private TextView package_date;
        private TextView price;

        private TextView package_del_type;

        private TextView src_address;
        private TextView dst_address;

        public ViewHolder(View itemView) {
            super(itemView);
            type_icon = (ImageView) itemView.findViewById(R.id.type_icon);
            person_img = (RoundedImageView) itemView.findViewById(R.id.person_img);

            package_date = (TextView) itemView.findViewById(R.id.package_date);
            price = itemView.findViewById(R.id.price);

            package_del_type = (TextView) itemView.findViewById(R.id.package_del_type);

            src_address = itemView.findViewById(R.id.src_address);
            dst_address = itemView.findViewById(R.id.dst_address);
        }
    }
}
