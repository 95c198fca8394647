/*
 * Lists reward plans whose state is not deleted, read from the local database and refreshed by
 * reload(). Each row shows the plan's name, gold, detail and start date. Its icon is a delete mark
 * for plans that are not reserved and a lock for reserved ones. A non-reserved plan can be removed
 * in two ways. Tapping its icon only passes it to the listener's OnItemDelete. Swiping it removes
 * it at once: a plan with no remote id is deleted outright, and any other plan is saved as deleted
 * and not synced. After a swipe, OnItemDelete is called as well.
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
import com.zendedor.promodoro.model.RewardPlan;
import com.zendedor.promodoro.util.NetworkUtil;

import java.util.List;

public class ParentRewardPlanAdapter extends RecyclerView.Adapter<ParentRewardPlanAdapter.ViewHolder> implements ItemTouchHelperAdapter{
    private List<RewardPlan> rewardPlanList;
    private Context context;
    private static String TAG = ParentRewardPlanAdapter.class.getSimpleName();
    Resources res;
    OnItemActionListener onItemActionListener;

    /**
     * OnItemDelete is called before anything changes on an icon tap, but after the plan is already
     * removed on a swipe.
     */
    public static interface  OnItemActionListener{
        public void onItemClick(View view, int position);
        public void OnItemDelete(RewardPlan rewardPlan);
    }

    public ParentRewardPlanAdapter(Context context){
        Log.d(TAG, "enter constructor");
        this.context = context;
        res = context.getResources();

        initList();
    }

    public RewardPlan getItem(int position){
        return  rewardPlanList.get(position);
    }
    public void initList (){
        Log.d(TAG, "init parent hreward plan list");

        // Soft-deleted plans stay in the table with the deleted state, and this filter is what
        // hides them.
        rewardPlanList = RewardPlan.findWithQuery(RewardPlan.class,"select * from reward_plan where state != ?", String.valueOf(Constant.ITEM_STATE_DELETED));
    }

    public void reload(){
        initList();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return rewardPlanList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView textViewRewardPlanName;
        public TextView textViewGoldNumber;
        public TextView textViewRewardPlanDetailName;
        public TextView textViewRewardStartTime;
        public ImageView activityStateImage;

        public ViewHolder(View itemView) {
            super(itemView);
            textViewRewardPlanName = (TextView) itemView.findViewById(R.id.textViewRewardPlanName);
            textViewGoldNumber = (TextView) itemView.findViewById(R.id.textViewGoldNumber);
            textViewRewardPlanDetailName = (TextView) itemView.findViewById(R.id.textViewRewardPlanDetail);
            itemView.setOnClickListener(this);
            textViewRewardStartTime = (TextView)itemView.findViewById(R.id.textViewRewardStartTime);
            activityStateImage = (ImageView)itemView.findViewById(R.id.activityStateImage);
            // The tap changes nothing here; the list and database are left for the listener to
            // change.
            activityStateImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RewardPlan rewardPlan = rewardPlanList.get(getAdapterPosition());
                    // Taps on a reserved plan's lock icon are ignored.
                    if (rewardPlan.getIsReserved() == Constant.IS_RESERVED_ITEM_FALSE){
                        if(onItemActionListener != null){
                            onItemActionListener.OnItemDelete(rewardPlan);
                        }
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            if(onItemActionListener != null){
                onItemActionListener.onItemClick(itemView, getAdapterPosition());
            }
        }
    }

    @Override
    public ParentRewardPlanAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.fragment_parent_reward_plan_row, parent, false);


        return new ParentRewardPlanAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ParentRewardPlanAdapter.ViewHolder holder, int position){
        RewardPlan rewardPlan = rewardPlanList.get(position);

        holder.textViewRewardPlanName.setText(rewardPlan.getName());
        holder.textViewGoldNumber.setText(String.valueOf(rewardPlan.getGold()) + " " + res.getString(R.string.gold_unit));
        holder.textViewRewardPlanDetailName.setText(rewardPlan.getDetail());
        holder.textViewRewardStartTime.setText(DateHelper.convertStringToLocalDate(rewardPlan.getStartTime()));

        // The icon shows the same reserved check that the tap handler and isSwipeable use.
        if (rewardPlan.getIsReserved() == Constant.IS_RESERVED_ITEM_FALSE){
            holder.activityStateImage.setImageResource(R.drawable.redeem_delete);
        }else {
            holder.activityStateImage.setImageResource(R.drawable.ic_lock);
        }

    }

    public void setOnItemActionListener(OnItemActionListener onItemActionListener){
        this.onItemActionListener = onItemActionListener;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {

    }

    /**
     * Runs only for plans that isSwipeable allowed. It removes the row from the list and the view
     * before it changes the database.
     */
    @Override
    public void onItemSwiped(RecyclerView.ViewHolder viewHolder) {
        // The item is read before remove() because removing shifts every later position down by
        // one.
        RewardPlan removeItem =  rewardPlanList.get(viewHolder.getAdapterPosition());

        if (removeItem.getIsReserved() == Constant.IS_RESERVED_ITEM_FALSE) {
            rewardPlanList.remove(viewHolder.getAdapterPosition());
            // Remove from the adapter
            notifyItemRemoved(viewHolder.getAdapterPosition());

            // The row is read again by id, so the stored record is changed rather than the list's
            // object.
            RewardPlan rewardPlan = RewardPlan.findById(RewardPlan.class, removeItem.getId());
            // A plan without a remote id is deleted outright. Otherwise it is kept with the
            // deleted state and the not-synced status, which the initList filter then hides.
            if(rewardPlan.getRemoteId() == null){
                rewardPlan.delete();
            }else{
                rewardPlan.setState(Constant.ITEM_STATE_DELETED);
                rewardPlan.setSyncStatus(Constant.ITEM_NOT_SYNCED);
                rewardPlan.save();

                if (NetworkUtil.checkInternetConnection(context)) {
                }
            }

            // The listener gets the in-list object after its row is already gone from the adapter.
            if(onItemActionListener != null){
                onItemActionListener.OnItemDelete(removeItem);
            }

        }
    }

    @Override
    public boolean isSwipeable(RecyclerView.ViewHolder viewHolder) {
        // Reserved plans return false, so the touch helper never offers them for a swipe.
        RewardPlan item = rewardPlanList.get(viewHolder.getAdapterPosition());
        if (item.getIsReserved() == Constant.IS_RESERVED_ITEM_TRUE){
            return false;
        }
        return true;
    }
}
