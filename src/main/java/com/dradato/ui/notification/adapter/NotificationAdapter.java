/*
 * Fills RecyclerView rows from a list of notification results, showing each one's title, message,
 * time relative to now and an icon picked by its type. onCreateViewHolder inflates a tile, and the
 * ViewHolder looks up its four child views once. onBindViewHolder then takes the item at the bound
 * position from the list and writes into those cached views, so a recycled row has every field
 * overwritten. The adapter keeps the list reference it is given rather than a copy, so the row
 * count and contents follow whatever that list holds when RecyclerView asks.
 */
package com.dradato.ui.notification.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradato.R;
import com.dradato.networking.response.NotificationResponse;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {
    private Context context;
    /**
     * Shared by getItem and getItemCount; it must be non-null, because both dereference it
     * directly.
     */
    private List<NotificationResponse.Result> list;

    public NotificationAdapter(Context context, List<NotificationResponse.Result> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public NotificationAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup ViewGroup, int i) {
        // Inflating against the parent applies the width and height set on the tile's root view in
        // the layout.
        View view = LayoutInflater.from(context).inflate(R.layout.notification_tile, ViewGroup, false);
        NotificationAdapter.ViewHolder holder = new NotificationAdapter.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // The position comes from RecyclerView and is always below getItemCount, so it indexes the
        // list directly.
        NotificationResponse.Result result = getItem(i);
        viewHolder.title_notification.setText(result.getTitle());
        viewHolder.msg_notification.setText(result.getMessage());
        // createdAt is in seconds; DateUtils expects milliseconds
        viewHolder.date_notification.setText(DateUtils.getRelativeTimeSpanString(Long.valueOf(result.getCreatedAt()).longValue() * 1000));
        setIconToNotification(result.getNotificationType(), viewHolder.imgLogo);

    }

    /**
     * Types other than 1, 6, 8 and 16 clear the image, so a recycled holder drops its previous icon.
     * A null type throws NullPointerException.
     */
    private void setIconToNotification(String type, ImageView imgLogo) {
        if (type.equals("1")) {
            imgLogo.setImageResource(R.mipmap.order_placed);
        } else if (type.equals("6")) {
            imgLogo.setImageResource(R.mipmap.order_packed);
        } else if (type.equals("8")) {
            imgLogo.setImageResource(R.mipmap.order_delivered);
        } else if (type.equals("16")) {
            imgLogo.setImageResource(R.mipmap.market_noti);
        } else {
            imgLogo.setImageDrawable(null);
        }
    }

    private NotificationResponse.Result getItem(int i){
        return list.get(i);
    }

    @Override
    public int getItemCount() {
        // For example, a list of 3 results gives rows at positions 0, 1 and 2.
        return list.size();
    }

    /**
     * An inner class holding the view lookups for one inflated tile, so binding a row does not
     * search the view tree again.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        private TextView title_notification, msg_notification, date_notification;
        private ImageView imgLogo;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            title_notification = itemView.findViewById(R.id.title_notification);
            msg_notification = itemView.findViewById(R.id.msg_notification);
            date_notification = itemView.findViewById(R.id.date_notification);
            imgLogo = itemView.findViewById(R.id.imgLogo);
        }
    }
}
