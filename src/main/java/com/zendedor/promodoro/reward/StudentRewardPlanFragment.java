/*
 * Shows the reward plans a student can redeem as a one-column list, with an empty-state text when
 * there are none. Tapping a plan compares its gold cost with the current student's gold and opens
 * a dialog. When the student confirms, it saves a Redeem record marked not synced and starts
 * RestSyncRedeemData for it. It then notifies the optional RedeemRewardDelegate. OnOK and refresh
 * both reload the adapter and choose again between the list and the empty text. newInstance stores
 * the Context that onCreateView and getName read.
 */
package com.zendedor.promodoro.reward;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.Helper.DateHelper;
import com.zendedor.promodoro.R;
import com.zendedor.promodoro.RestAPI.RestSyncRedeemData;
import com.zendedor.promodoro.activity.MainActivity;
import com.zendedor.promodoro.model.Redeem;
import com.zendedor.promodoro.model.RewardPlan;

public class StudentRewardPlanFragment extends RewardBaseFragment implements NewRewardDialog.NewRewardDialogListener,
        StudentRewardPlanAdapter.OnItemActionListener {

    LayoutInflater inflater;
    private FloatingActionButton fabAddRewardPlan;
    private Button buttonAddTimeTable;
    private Button buttonCancelTimeTable;

    private RecyclerView recyclerViewRewardPlan;
    private StudentRewardPlanAdapter studentRewardPlanAdapter;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;

    /**
     * May be left unset or set to null; a confirmed redeem then skips the notification.
     */
    public void setRedeemReward(RedeemRewardDelegate redeemReward) {
        this.redeemReward = redeemReward;
    }

    private RedeemRewardDelegate redeemReward;

    private TextView emptyView;

    /**
     * Called once for each confirmed redeem, after the record is saved and its sync task has been
     * started.
     */
    public interface RedeemRewardDelegate
    {
        void redeemDone();
    }

    //
    // With Static Create Pattern
    //

    public static StudentRewardPlanFragment newInstance(Context context) {

        // The Context is stored straight on the field; the adapter built in onCreateView and
        // getName both depend on it.
        StudentRewardPlanFragment fragment = new StudentRewardPlanFragment();
        fragment.context = context;
        return fragment;
    }


    //Mandat
    public StudentRewardPlanFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        this.inflater = inflater;
        final View view = inflater.inflate(R.layout.fragment_parent_reward_plan, container, false);


        //
        // Reward RecyclerView
        //
        recyclerViewRewardPlan = (RecyclerView) view.findViewById(R.id.recyclerViewRewardPlan);
        // A span count of 1 with vertical orientation gives a plain single-column list.
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerViewRewardPlan.setLayoutManager(staggeredGridLayoutManager);
        studentRewardPlanAdapter = new StudentRewardPlanAdapter(context);
        // Registers this fragment so that item taps come back to onItemClick.
        studentRewardPlanAdapter.setOnItemActionListener(this);
        recyclerViewRewardPlan.setAdapter(studentRewardPlanAdapter);


        emptyView = (TextView) view.findViewById(R.id.empty_view);

        // Visibility is chosen from the adapter's item count when the view is created, and again
        // after each reload() in OnOK and refresh.
        updateViews();

        return view;
    }

    /**
     * Exactly one of the list and empty_view is visible, chosen from the adapter's current count,
     * so it must run after reload(). For example, 0 items hides the list and shows the empty text.
     */
    private void updateViews() {
        if(studentRewardPlanAdapter.getItemCount() == 0) {
            recyclerViewRewardPlan.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        else {
            recyclerViewRewardPlan.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public String getName(){
        // Reads the title through the stored context field, so it works only after newInstance has
        // set it.
        return context.getResources().getString(R.string.fragment_reward_plan);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void OnOK(RewardPlan rewardPlan) {
        studentRewardPlanAdapter.reload();
        updateViews();
    }

    @Override
    public void onItemClick(final RewardPlan rewardPlan) {

        boolean hasEnoughGold;

        // A cost equal to the student's gold counts as enough. For example, a plan costing 50 gold
        // with a student holding 50 is enough, while a student holding 49 is not. The gold comes
        // from the static MainActivity.currentStudent.
        if(rewardPlan.getGold() > MainActivity.currentStudent.getGold())
            hasEnoughGold = false;
        else
            hasEnoughGold = true;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.PromodoroDialog);
        // The dialog is not cancelable, so it closes only through its buttons.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(R.string.redeem_now);

        Resources res = getResources();

        if(hasEnoughGold) {
            // The message is the plan name, the cost text, a space, the gold amount, " , " and
            // then the confirmation question.
            alertDialogBuilder.setMessage(rewardPlan.getName() + res.getString(R.string.redeem_cost) + " " + rewardPlan.getGold() + " , " + res.getString(R.string.redeem_confirm));

            alertDialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    Redeem redeem = new Redeem();
                    redeem.setRewardPlan(rewardPlan);
                    redeem.setCreateTime(DateHelper.now());

                    // The record is flagged ITEM_NOT_SYNCED before it is saved; the REST task
                    // started below receives it.
                    redeem.setSyncStatus(Constant.ITEM_NOT_SYNCED);
                    redeem.save();

                    // Re-reads the row by the id that save() assigned and hands that instance to
                    // the sync task.
                    Redeem savedRedeem = Redeem.findById(Redeem.class, redeem.getId());
                    new RestSyncRedeemData(context, null, savedRedeem).execute();

                    //
                    // Delegate to Reward (View Pager)
                    //
                    if(redeemReward != null)
                        redeemReward.redeemDone();

                    dialog.dismiss();

                }
            });

            alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        else {

            // Same message prefix, ending with the not-enough-gold text. The only button just
            // dismisses, so nothing is saved or synced.
            alertDialogBuilder.setMessage(rewardPlan.getName() + res.getString(R.string.redeem_cost) + " " + rewardPlan.getGold() + " , " + res.getString(R.string.gold_not_enough));
            alertDialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }


        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void refresh() {
        studentRewardPlanAdapter.reload();
        updateViews();
    }
}
