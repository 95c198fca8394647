/*
 * Lists the reward plans a student can redeem. Each row gives name, gold cost, detail, start date
 * and the plan's parent, and the redeem icon is drawn half transparent when the plan costs more
 * gold than the current student holds. initList loads every reward plan whose state differs from
 * the deleted constant, and reload re-runs it and redraws. Taps on the row or on the icon both
 * pass the RewardPlan at that position to the registered listener. saveAll walks the loaded list
 * and, for each plan flagged not synced, saves it and starts a sync task.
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
import com.zendedor.promodoro.RestAPI.RestSyncRewardPlanData;
import com.zendedor.promodoro.activity.MainActivity;
import com.zendedor.promodoro.model.Parent;
import com.zendedor.promodoro.model.RewardPlan;

import java.util.List;

public class StudentRewardPlanAdapter extends RecyclerView.Adapter<StudentRewardPlanAdapter.ViewHolder> implements ItemTouchHelperAdapter {

    private static String TAG = StudentRewardPlanAdapter.class.getSimpleName();
    private List<RewardPlan> rewardPlanList;
    Resources res;
    private Context context;

    OnItemActionListener onItemActionListener;

    public StudentRewardPlanAdapter(Context context) {
        Log.d(TAG, "enter constructor");
        this.context = context;
        res = context.getResources();
        initList();
    }

    public RewardPlan getItem(int position) {
        return rewardPlanList.get(position);
    }

    /**
     * Unlike the redeem list, plans are filtered on the state column rather than status, again
     * with the constant bound as a query argument.
     */
    public void initList() {
        // state 1: deleted plans are not listed
        rewardPlanList = RewardPlan.findWithQuery(RewardPlan.class, "select * from reward_plan where  state != ?", String.valueOf(Constant.ITEM_STATE_DELETED));
    }

    public void reload() {
        initList();
        notifyDataSetChanged();
    }

    public int getItemCount() {
        return rewardPlanList.size();
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_student_reward_plan_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The gold check reads the static MainActivity.currentStudent, so it must be set before
        // any row binds. For example, a 50-gold plan against a student holding 30 makes enoughGold
        // false, while exactly 30 against 30 keeps it true.
        boolean enoughGold = true;
        // check if the student's gold is enough or not
        RewardPlan rewardPlan = rewardPlanList.get(position);
        if(rewardPlan.getGold() > MainActivity.currentStudent.getGold())
            enoughGold = false;
        holder.textViewRewardPlanName.setText(rewardPlan.getName());
        holder.textViewGoldNumber.setText(String.valueOf(rewardPlan.getGold()) + " " + res.getString(R.string.gold_unit));
        holder.textViewRewardPlanDetailName.setText(rewardPlan.getDetail());
        // The start time is held as a string and converted for display by DateHelper.
        holder.textViewRewardStartTime.setText(DateHelper.convertStringToLocalDate(rewardPlan.getStartTime()));
        // The parent is dereferenced without a check; a null name falls back to the phone number.
        Parent parent = rewardPlan.getParent();
        if(parent.getName() != null)
            holder.textViewRewardParent.setText(parent.getName());
        else
            holder.textViewRewardParent.setText(parent.getPhone());
        holder.activityStateImage.setImageResource(R.drawable.ic_redeem);
        // Both alpha values are set explicitly, so a recycled row does not keep the previous row's
        // dimming. The icon stays clickable either way, because the dimming only changes how it
        // looks.
        if(enoughGold)
            holder.activityStateImage.setAlpha(1.0f);
        else
            holder.activityStateImage.setAlpha(0.5f);

    }

    /**
     * Only plans in the currently loaded list are checked, so changes made after the last initList
     * are not seen until a reload. Each unsynced plan gets its own sync task, started right after
     * its local save.
     */
    public void saveAll() {
        for (RewardPlan rp : rewardPlanList) {
            if (rp.getSyncStatus().intValue() == Constant.ITEM_NOT_SYNCED) {
                rp.save();
                new RestSyncRewardPlanData(context,null, rp).execute();
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView textViewRewardPlanName, textViewGoldNumber, textViewRewardPlanDetailName, textViewRewardStartTime, textViewRewardParent;
        public ImageView activityStateImage;

        public ViewHolder(View itemView) {
            super(itemView);
            this.textViewRewardPlanName = (TextView) itemView.findViewById(R.id.textViewRewardPlanName);
            this.textViewGoldNumber = (TextView) itemView.findViewById(R.id.textViewGoldNumber);
            this.textViewRewardPlanDetailName = (TextView) itemView.findViewById(R.id.textViewRewardPlanDetail);
            itemView.setOnClickListener(this);
            this.textViewRewardStartTime = (TextView) itemView.findViewById(R.id.textViewRewardStartTime);
            this.textViewRewardParent = (TextView) itemView.findViewById(R.id.textViewRewardParent);
            activityStateImage = (ImageView) itemView.findViewById(R.id.activityStateImage);
            // The icon shares the row's listener, so tapping it or the row gives the same
            // callback.
            activityStateImage.setOnClickListener(this);

        }

        public void onClick(View v) {
            if (onItemActionListener != null) {
                // The plan is fetched at tap time by its current adapter position.
                RewardPlan item = rewardPlanList.get(getAdapterPosition());
                onItemActionListener.onItemClick(item);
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
        // Every row reports non-swipeable, and the move and swipe callbacks do nothing.
        return false;
    }

    public void setOnItemActionListener(OnItemActionListener onItemActionListener) {
        this.onItemActionListener = onItemActionListener;
    }

    public interface OnItemActionListener {
        void onItemClick(RewardPlan item);
    }

}
