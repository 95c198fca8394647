/*
 * Shows a parent's reward plans in a one-column list, with a placeholder text when the list is
 * empty. The "add" menu item opens NewRewardDialog. Its OnOK callback starts a sync task for the
 * saved plan and reloads the list. Delete requests from the adapter open a confirmation dialog. On
 * confirm, the plan is either deleted or marked deleted, and in the second case a sync task
 * starts. Every change ends with reload() and updateViews(), which keep the list and the
 * placeholder in step.
 */
package com.zendedor.promodoro.reward;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.R;
import com.zendedor.promodoro.RestAPI.RestSyncRewardPlanData;
import com.zendedor.promodoro.model.RewardPlan;

public class ParentRewardPlanFragment extends RewardBaseFragment implements NewRewardDialog.NewRewardDialogListener, ParentRewardPlanAdapter.OnItemActionListener{
    private static String TAG = ParentRewardPlanFragment.class.getSimpleName();

    private RecyclerView recyclerViewRewardPlan;
    private ParentRewardPlanAdapter rewardPlanAdapter;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    private FloatingActionButton fabAddRewardPlan;

    private Button buttonCancelTimeTable, buttonAddTimeTable;

    private Menu menu;
    LayoutInflater inflater;
    private TextView emptyView;

    /**
     * The context is set only here, and the adapter, getName and the sync tasks all read it.
     */
    public static ParentRewardPlanFragment newInstance(Context context) {
        ParentRewardPlanFragment fragment = new ParentRewardPlanFragment();
        fragment.context = context;
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This is required before the system calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;

        View view = inflater.inflate(R.layout.fragment_parent_reward_plan, container, false);

        recyclerViewRewardPlan = (RecyclerView)view.findViewById(R.id.recyclerViewRewardPlan);
        // A span count of 1 with vertical orientation gives a single-column list.
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerViewRewardPlan.setLayoutManager(staggeredGridLayoutManager);

        rewardPlanAdapter = new ParentRewardPlanAdapter(context);
        rewardPlanAdapter.setOnItemActionListener(this);
        recyclerViewRewardPlan.setAdapter(rewardPlanAdapter);

        emptyView = (TextView) view.findViewById(R.id.empty_view);
        // This must come after the adapter is built, because updateViews reads its item count.
        updateViews();

        return view;
    }

    private void updateViews() {
        // With zero plans the list is hidden and the empty text is shown; otherwise the reverse.
        if (rewardPlanAdapter.getItemCount() == 0){
            recyclerViewRewardPlan.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        else{
            recyclerViewRewardPlan.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

    }

    private void addRewardPlan() {
        // The child fragment manager ties the dialog's life to this fragment.
        FragmentManager fragmentManager = getChildFragmentManager();
        NewRewardDialog newRewardDialog = new NewRewardDialog();
        newRewardDialog.setNewRewardDialogListener(this);
        // Because the dialog cannot be cancelled, back presses and outside taps do not close it;
        // only its own buttons do.
        newRewardDialog.setCancelable(false);
        newRewardDialog.show(fragmentManager, "Input Dialog");
    }

    @Override
    public String getName() {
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
    public void onPrepareOptionsMenu(Menu menu) {
        this.menu = menu;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_parent_reward_plan, menu);
        this.menu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;
        switch (item.getItemId()) {
            case R.id.action_add_new_reward:
                addRewardPlan();
                result = true;
                break;
            default:
                // Menu items this fragment does not handle go to the base class, and its answer is
                // returned.
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void OnOK(RewardPlan rewardPlan) {
        // The plan was already saved by the dialog; the task is given this context, null, and the
        // plan.
        new RestSyncRewardPlanData(context, null, rewardPlan).execute();
        rewardPlanAdapter.reload();
        updateViews();
    }

    @Override
    public void refresh() {
        rewardPlanAdapter.reload();
        updateViews();
    }

    /**
     * Row taps are received but do nothing on this screen.
     */
    @Override
    public void onItemClick(View view, int position) {

    }

    /**
     * Asks the user to confirm the deletion, using the plan's name as the message, and changes
     * nothing until the confirm button is pressed.
     */
    @Override
    public void OnItemDelete(final RewardPlan rewardPlan) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.PromodoroDialog);
        // The dialog closes only through its two buttons.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(R.string.delete_reward);
        alertDialogBuilder.setMessage(rewardPlan.getName());

        alertDialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                Log.d(TAG, "parent click ok to delete reward plan " + rewardPlan.getName());
                // Example: a plan with a null remote id is simply deleted. A plan with remote id
                // "42" is saved with the deleted state and the not-synced status, and a sync task
                // starts for it.
                if(rewardPlan.getRemoteId() == null){
                    rewardPlan.delete();
                }else{
                    rewardPlan.setState(Constant.ITEM_STATE_DELETED);
                    rewardPlan.setSyncStatus(Constant.ITEM_NOT_SYNCED);
                    rewardPlan.save();
                    new RestSyncRewardPlanData(context, null, rewardPlan).execute();
                }
                // Reloading re-runs the adapter query, which drops the deleted or soft-deleted
                // plan; updateViews then shows the empty text if it was the last one.
                rewardPlanAdapter.reload();
                updateViews();
                dialog.dismiss();
            }

        });

        //Setting No Button
        alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
