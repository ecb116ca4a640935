/*
 * Binds a list of driver history results into a RecyclerView, with one inflated
 * driver_history_tile per entry. onCreateViewHolder inflates the tile, and HistoryViewHolder looks
 * up its three text views once. onBindViewHolder then fetches the entry by position and writes its
 * formatted start time, end time and earned money into those views. The list given to the
 * constructor is kept by reference and is the only data source, so getItemCount and binding both
 * read it directly.
 */
package com.dradato.ui.driver.history.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradato.R;
import com.dradato.networking.response.DriverHistoryResponse;
import com.dradato.utils.DateTimeUtils;
import com.dradato.utils.StringUtils;

import java.util.List;

public class DriverHistoryAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<DriverHistoryResponse.Result> dataList;
    private Context context;

    public DriverHistoryAdapter(Context context, List<DriverHistoryResponse.Result> dataList){
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with false uses the parent's layout parameters without attaching the
        // tile; RecyclerView attaches it itself.
        View tile = LayoutInflater.from(context).inflate(R.layout.driver_history_tile, parent, false);
        return new HistoryViewHolder(tile);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        DriverHistoryResponse.Result item = getItemAtPosition(position);
        if (item != null){
            HistoryViewHolder viewHolder = (HistoryViewHolder) holder;

            // Appending an empty string turns each value into its text form, so the formatter
            // always receives a String.
            String start_time = DateTimeUtils.getReadableDate(item.startDateTime+"");
            String end_time = DateTimeUtils.getReadableDate(item.endDateTime+"");
            String earned_mny = item.earnedMoney +"";

            // A view is written only when its text passes the validity check; otherwise the view
            // keeps the text it already showed.
            if (StringUtils.isValid(start_time)){
                viewHolder.start_time_val.setText(start_time);
            }
            if (StringUtils.isValid(end_time)){
                viewHolder.end_time_val.setText(end_time);
            }
            if (StringUtils.isValid(earned_mny)){
                viewHolder.earned_mny_val.setText(earned_mny);
            }

        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    private DriverHistoryResponse.Result getItemAtPosition(int position) {
        // List.get throws for a position outside the list, so the null check in onBindViewHolder
        // only covers null entries.
        return dataList.get(position);
    }

    class HistoryViewHolder extends RecyclerView.ViewHolder {

        private TextView start_time_val;
        private TextView end_time_val;
        private TextView earned_mny_val;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            start_time_val = itemView.findViewById(R.id.start_time_val);
            end_time_val = itemView.findViewById(R.id.end_time_val);
            earned_mny_val = itemView.findViewById(R.id.earned_mny_val);

        }
    }
}
