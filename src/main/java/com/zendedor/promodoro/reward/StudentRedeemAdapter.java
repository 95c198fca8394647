/*
 * Shows a student's redeem requests in a RecyclerView. Each row gives the reward plan's name, gold
 * cost and detail, the create and close times, a waiting-or-done icon and the plan's parent.
 * initList reads every redeem whose status differs from the delete constant, and reload re-runs
 * that read and redraws, so a redeem marked deleted drops out on the next reload. A row tap looks
 * up the Redeem at the tapped position and passes it to the registered OnItemActionListener. Only
 * redeems with no remote id report themselves as swipeable, while the move and swipe callbacks do
 * nothing.
 */
package com.zendedor.promodoro.reward;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.Helper.DateHelper;
import com.zendedor.promodoro.Helper.ItemTouchHelperAdapter;
import com.zendedor.promodoro.R;
import com.zendedor.promodoro.model.Parent;
import com.zendedor.promodoro.model.Redeem;
import com.zendedor.promodoro.model.RewardPlan;

import java.util.List;

public class StudentRedeemAdapter extends RecyclerView.Adapter<StudentRedeemAdapter.ViewHolder> implements ItemTouchHelperAdapter {

    private static String TAG = StudentRedeemAdapter.class.getSimpleName();
    private List<Redeem> redeemList;
    Resources res;
    private Context context;

    OnItemActionListener onItemActionListener;

    public StudentRedeemAdapter(Context context) {
        Log.d(TAG, "enter constructor");
        this.context = context;
        res = context.getResources();
        initList();
    }

    public Redeem getItem(int position) {
        return redeemList.get(position);
    }

    /**
     * The delete status goes in as a bound query argument rather than being concatenated into the
     * SQL.
     */
    public void initList() {
        Log.d(TAG, "init redeem plan list");
        // status 2: cancelled redeems are not listed
        redeemList = Redeem.findWithQuery(Redeem.class, "select * from redeem where status != ?", String.valueOf(Constant.REDEEM_STATUS_DELETE));
    }

    public void reload() {
        initList();
        notifyDataSetChanged();
    }

    public int getItemCount() {
        return redeemList.size();
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_student_redeem_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Binding assumes each redeem has a reward plan and that the plan has a parent, because
        // both are dereferenced below without a check.
        Redeem redeem = redeemList.get(position);
        RewardPlan rewardPlan = redeem.getRewardPlan();
        holder.textViewRewardPlanName.setText(rewardPlan.getName());
        holder.textViewGoldNumber.setText(String.valueOf(rewardPlan.getGold()) + " " + res.getString(R.string.gold_unit));
        holder.textViewRewardPlanDetailName.setText(rewardPlan.getDetail());
        // A missing create time shows the unset placeholder, while a missing close time shows the
        // wait-for-confirm text.
        if(redeem.getCreateTime() != null)
            holder.textViewCreateTime.setText(DateHelper.getTillMinuteDate(redeem.getCreateTime()));
        else
            holder.textViewCreateTime.setText(R.string.unset_value);
        if(redeem.getCloseTime() != null)
            holder.textViewCloseTime.setText(DateHelper.getTillMinuteDate(redeem.getCloseTime()));
        else
            holder.textViewCloseTime.setText(R.string.wait_for_confirm);

        // Only the submit status gets the waiting icon, and every other listed status, confirmed
        // included, gets the done icon. Both branches set an image, so a recycled row does not
        // keep the previous row's icon.
        if(redeem.getStatus().intValue() == Constant.REDEEM_STATUS_SUBMIT)
            holder.activityStateImage.setImageResource(R.drawable.redeem_waiting);
        else
            holder.activityStateImage.setImageResource(R.drawable.redeem_done);

        // The parent's name is preferred, and a null name falls back to the phone number.
        Parent parent = rewardPlan.getParent();
        if(parent.getName() != null)
            holder.textViewRewardParent.setText(parent.getName());
        else
            holder.textViewRewardParent.setText(parent.getPhone());
    }



    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView textViewRewardPlanName, textViewGoldNumber, textViewRewardPlanDetailName, textViewCreateTime, textViewCloseTime, textViewRewardParent;
        public ImageView activityStateImage;

        public ViewHolder(View itemView) {
            super(itemView);
            this.textViewRewardPlanName = (TextView) itemView.findViewById(R.id.textViewRewardPlanName);
            this.textViewGoldNumber = (TextView) itemView.findViewById(R.id.textViewGoldNumber);
            this.textViewRewardPlanDetailName = (TextView) itemView.findViewById(R.id.textViewRewardPlanDetail);
            itemView.setOnClickListener(this);

            this.textViewCreateTime = (TextView) itemView.findViewById(R.id.textViewCreateTime);
            this.textViewCloseTime = (TextView) itemView.findViewById(R.id.textViewCloseTime);
            this.textViewRewardParent = (TextView) itemView.findViewById(R.id.textViewRewardParent);

            activityStateImage = (ImageView) itemView.findViewById(R.id.activityStateImage);
            // Giving the icon its own empty listener makes it clickable, so a tap on the icon is
            // consumed there and does not reach the row's onClick.
            activityStateImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

        }

        /**
         * The Redeem is looked up at tap time by getAdapterPosition, so the listener gets whatever
         * item currently holds that slot after any reload.
         */
        public void onClick(View v) {
            if (onItemActionListener != null) {
                Redeem redeem = redeemList.get(getAdapterPosition());
                onItemActionListener.onItemClick(redeem);
            }

        }
    }


    public void onItemMove(int fromPosition, int toPosition) {

    }

    @Override
    public void onItemSwiped(RecyclerView.ViewHolder viewHolder) {

    }

    @Override
    public boolean isSwipeable(RecyclerView.ViewHolder viewHolder) {
        // Swipeability depends only on the remote id: null gives true and any value gives false.
        Redeem redeem = redeemList.get(viewHolder.getAdapterPosition());
        if(redeem.getRemoteId() == null)
            return true;
        else
            return false;
    }

    public void setOnItemActionListener(OnItemActionListener onItemActionListener) {
        this.onItemActionListener = onItemActionListener;
    }

    /**
     * onItemClick receives the tapped Redeem. Nothing in this adapter calls OnItemDelete.
     */
    public interface OnItemActionListener {
        void onItemClick(Redeem redeem);
        void OnItemDelete(Redeem item);
    }



}
