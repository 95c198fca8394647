/*
 * Hosts the student's redeem list and lets the student cancel a redeem that is not yet confirmed.
 * onCreateView sets up a one-column vertical StaggeredGridLayoutManager and creates the
 * StudentRedeemAdapter, which loads its rows at once. It registers this fragment as the adapter's
 * listener and then shows either the list or the empty view. A row tap arrives in onItemClick,
 * which opens a confirmation dialog; confirming marks the redeem deleted and unsynced, saves it,
 * starts a sync task, reloads and updates the views. refresh does the same reload and visibility
 * switch.
 */
package com.zendedor.promodoro.reward;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.R;
import com.zendedor.promodoro.RestAPI.RestSyncRedeemData;
import com.zendedor.promodoro.model.Redeem;
import com.zendedor.promodoro.model.RewardPlan;

public class StudentRedeemFragment extends RewardBaseFragment implements StudentRedeemAdapter.OnItemActionListener{


    private RecyclerView recyclerViewRewardPlan;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;

    /**
     * The context is stored on the instance rather than in fragment arguments. getName and the
     * adapter both read it, and newInstance is the only shown place that sets it.
     */
    public static StudentRedeemFragment newInstance(Context context) {
        StudentRedeemFragment fragment = new StudentRedeemFragment();
        fragment.context = context;
        return fragment;
    }

    private StudentRedeemAdapter studentRedeemAdapter;
    LayoutInflater inflater;

    public StudentRedeemFragment() {
        // Required empty public constructor
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    private TextView emptyView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        this.inflater = inflater;

        View view = inflater.inflate(R.layout.fragment_student_redeem, container, false);

        this.recyclerViewRewardPlan = (RecyclerView) view.findViewById(R.id.recyclerViewRewardPlan);
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        // single column with vertical orientation
        this.recyclerViewRewardPlan.setLayoutManager(staggeredGridLayoutManager);
        // The adapter must exist before updateViews runs, since updateViews asks it for the item
        // count.
        studentRedeemAdapter = new StudentRedeemAdapter(context);
        studentRedeemAdapter.setOnItemActionListener(this);
        recyclerViewRewardPlan.setAdapter(studentRedeemAdapter);
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        updateViews();

        return view;
    }

    /**
     * With zero redeems the list is hidden and the empty view shown, and any other count reverses
     * this. The adapter does not switch these views itself, so this has to run after every reload.
     */
    private void updateViews(){
        if(studentRedeemAdapter.getItemCount() == 0){
            recyclerViewRewardPlan.setVisibility(View.GONE);
            this.emptyView.setVisibility(View.VISIBLE);
        }
        else{
            recyclerViewRewardPlan.setVisibility(View.VISIBLE);
            this.emptyView.setVisibility(View.GONE);
        }
    }
    @Override
    public String getName() {
        // Uses the context stored by newInstance rather than the fragment's own getResources.
        return this.context.getResources().getString(R.string.student_fragment_redeem);
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Re-queries first and then re-evaluates visibility, so the count checked is the new one.
     */
    @Override
    public void refresh() {
        this.studentRedeemAdapter.reload();
        updateViews();
    }

    public void onDetach() {
        super.onDetach();
    }




    @Override
    public void OnItemDelete(Redeem item) {

    }

    @Override
    public void onItemClick(final Redeem item) {

        // status 1: redeem already done, nothing to cancel
        if(item.getStatus().intValue() == Constant.REDEEM_STATUS_CONFIRM) return;
        // The dialog cannot be cancelled, so it closes only through the confirm or cancel button.
        AlertDialog.Builder alertDialogBuilder  = new AlertDialog.Builder(getActivity(), R.style.PromodoroDialog);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(R.string.cancel_redeem);

        Resources res = getResources();
        RewardPlan rewardPlan = item.getRewardPlan();
        // The message is the cancel_redeem string followed directly by the plan name, with no
        // separator added here.
        alertDialogBuilder.setMessage(res.getString(R.string.cancel_redeem) + rewardPlan.getName());
        alertDialogBuilder.setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int id) {
                // The status and sync flag are set before save, so the stored row is the deleted,
                // unsynced one handed to RestSyncRedeemData. The reload then drops it from the
                // list, because initList excludes the delete status.
                item.setStatus(Constant.REDEEM_STATUS_DELETE);
                item.setSyncStatus(Constant.ITEM_NOT_SYNCED);
                item.save();
                new RestSyncRedeemData(context, null, item).execute();
                studentRedeemAdapter.reload();
                // If that was the last listed redeem, this switches to the empty view.
                updateViews();
                dialog.dismiss();
            }
        });

        alertDialogBuilder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

}
