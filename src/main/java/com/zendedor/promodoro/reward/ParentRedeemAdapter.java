/*
 * Lists every redeem record whose status is not the delete status, read from the local database
 * when the adapter is built and again on reload(). Each row shows the linked reward plan's name,
 * gold and detail. It also shows the redeem's create and close times, the student's name or phone,
 * and an icon that marks submitted redeems apart from the rest. Tapping a row passes that Redeem
 * to the item listener. The touch-helper hooks do nothing, and isSwipeable always returns false.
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
import com.zendedor.promodoro.model.Redeem;
import com.zendedor.promodoro.model.RewardPlan;
import com.zendedor.promodoro.model.Student;

import java.util.List;

public class ParentRedeemAdapter extends RecyclerView.Adapter<ParentRedeemAdapter.ViewHolder> implements ItemTouchHelperAdapter{
    /**
     * This holds a snapshot of the query. Later database changes stay hidden until initList
     * replaces the whole list.
     */
    private List<Redeem> redeemList;
    private Context context;
    private static String TAG = ParentRedeemAdapter.class.getSimpleName();
    Resources res;
    OnItemActionListener onItemActionListener;

    public ParentRedeemAdapter(Context context){
        Log.d(TAG, "enter constructor");
        this.context = context;
        res = context.getResources();

        // The list is filled in the constructor so that getItemCount can be called as soon as the
        // adapter is attached.
        initList();
    }

    public static interface  OnItemActionListener{
        public void onItemClick(Redeem redeem);
    }

    public Redeem getItem(int position){
        return  redeemList.get(position);
    }

    public void initList (){
        Log.d(TAG, "init redeem plan list");

        // The status constant is passed as a string because Sugar's query arguments are strings.
        redeemList = Redeem.findWithQuery(Redeem.class,"select * from redeem where status != ?", String.valueOf(Constant.REDEEM_STATUS_DELETE));
    }

    /**
     * The whole data set is reported as changed because a fresh query can add, drop or reorder any
     * number of rows.
     */
    public void reload(){
        initList();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return redeemList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView textViewRewardPlanName;
        public TextView textViewGoldNumber;
        public TextView textViewRewardPlanDetailName;
        public TextView textViewCreateTime, textViewCloseTime;
        public TextView textViewStudent;
        public ImageView activityStateImage;

        public ViewHolder(View itemView) {
            super(itemView);
            textViewRewardPlanName = (TextView) itemView.findViewById(R.id.textViewRewardPlanName);
            textViewGoldNumber = (TextView) itemView.findViewById(R.id.textViewGoldNumber);
            textViewRewardPlanDetailName = (TextView) itemView.findViewById(R.id.textViewRewardPlanDetail);
            itemView.setOnClickListener(this);
            textViewCreateTime = (TextView)itemView.findViewById(R.id.textViewCreateTime);
            textViewCloseTime = (TextView)itemView.findViewById(R.id.textViewCloseTime);
            textViewStudent = (TextView)itemView.findViewById(R.id.textViewStudent) ;
            activityStateImage = (ImageView)itemView.findViewById(R.id.activityStateImage);
            // Giving the icon its own listener makes it clickable, so a tap on the icon is handled
            // here and does not reach the row's onClick.
            activityStateImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }

        @Override
        public void onClick(View v) {
            if(onItemActionListener != null){
                Redeem redeem = redeemList.get(getAdapterPosition());
                onItemActionListener.onItemClick(redeem);
            }
        }
    }

    @Override
    public ParentRedeemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.fragment_parent_redeem_row, parent, false);


        return new ParentRedeemAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ParentRedeemAdapter.ViewHolder holder, int position){
        // Each redeem needs a reward plan and a student, because both are read below without a
        // null check.
        Redeem redeem = redeemList.get(position);
        RewardPlan rewardPlan = redeem.getRewardPlan();

        holder.textViewRewardPlanName.setText(rewardPlan.getName());
        // For example, gold 50 is shown as "50" followed by a space and the gold_unit string.
        holder.textViewGoldNumber.setText(String.valueOf(rewardPlan.getGold()) + " " + res.getString(R.string.gold_unit));
        holder.textViewRewardPlanDetailName.setText(rewardPlan.getDetail());

        // A missing create time shows the unset placeholder.
        if(redeem.getCreateTime() != null) {
            holder.textViewCreateTime.setText(DateHelper.getTillMinuteDate(redeem.getCreateTime()));
        }else{
            holder.textViewCreateTime.setText(R.string.unset_value);
        }
        // A missing close time shows the wait-for-confirmation text instead of a date.
        if(redeem.getCloseTime() != null) {
            holder.textViewCloseTime.setText(DateHelper.getTillMinuteDate(redeem.getCloseTime()));
        }else{
            holder.textViewCloseTime.setText(R.string.wait_for_confirm);
        }
        Student student = redeem.getStudent();
        // The phone is shown only when the name is null; an empty name is still shown as empty.
        if(student.getName() != null){
            holder.textViewStudent.setText(student.getName());
        }else{
            holder.textViewStudent.setText(student.getPhone());
        }

        // Only REDEEM_STATUS_SUBMIT gets the waiting icon; every other status that passes the
        // list's filter gets the done icon.
        if (redeem.getStatus().intValue() == Constant.REDEEM_STATUS_SUBMIT){
            holder.activityStateImage.setImageResource(R.drawable.redeem_waiting);
        }else {
            holder.activityStateImage.setImageResource(R.drawable.redeem_done);
        }



    }

    public void setOnItemActionListener(OnItemActionListener onItemActionListener){
        this.onItemActionListener = onItemActionListener;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {

    }

    @Override
    public void onItemSwiped(RecyclerView.ViewHolder viewHolder) {

    }

    /**
     * Returning false keeps every row from being swiped, so the empty onItemSwiped is never
     * reached from a swipe.
     */
    @Override
    public boolean isSwipeable(RecyclerView.ViewHolder viewHolder) {
        return false;
    }
}
