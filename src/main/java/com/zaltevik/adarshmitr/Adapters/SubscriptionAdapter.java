package com.zaltevik.adarshmitr.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltevik.adarshmitr.Models.SubscriptionModel;
import com.zaltevik.adarshmitr.R;

import java.util.List;

/**
 * Rows of the user's subscriptions: plan, price, period and status with the days left.
 */
public class SubscriptionAdapter extends RecyclerView.Adapter<SubscriptionAdapter.ViewHolder> {
    private final Context mContext;
    private final List<SubscriptionModel> dataList;

    public SubscriptionAdapter(Context context, List<SubscriptionModel> dataList) {
        this.mContext = context;
        this.dataList = dataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.subscription_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SubscriptionModel subs = dataList.get(position);
        holder.tvSubPlan.setText(subs.getPlanName());
        holder.tvSubPrice.setText(mContext.getString(R.string.sub_price, subs.getPlanPrice()));
        holder.tvSubPeriod.setText(mContext.getString(R.string.sub_period, subs.getStartDate(), subs.getEndDate()));
        holder.tvSubStatus.setText(mContext.getString(R.string.sub_status, subs.getStatus(), subs.getDaysLeft()));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvSubPlan, tvSubPrice, tvSubPeriod, tvSubStatus;

        ViewHolder(View itemView) {
            super(itemView);
            tvSubPlan = itemView.findViewById(R.id.tvSubPlan);
            tvSubPrice = itemView.findViewById(R.id.tvSubPrice);
            tvSubPeriod = itemView.findViewById(R.id.tvSubPeriod);
            tvSubStatus = itemView.findViewById(R.id.tvSubStatus);
        }
    }
}
