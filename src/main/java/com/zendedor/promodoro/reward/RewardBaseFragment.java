package com.zendedor.promodoro.reward;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendedor.promodoro.R;
import com.zendedor.promodoro.activity.support.BaseFragment;

/**
 * A page of a reward tab. The context is set by each page's newInstance(Context); getName() is the
 * page title, and refresh() (from BaseFragment) reloads the page on resume and on the
 * STUDENT_DATA_CHANGED broadcast.
 */
public abstract class RewardBaseFragment extends BaseFragment {

    protected Context context;

    private RecyclerView list;
    private View emptyView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A page restored by its fragment manager was not made by newInstance.
        if (this.context == null)
            this.context = context;
    }

    /**
     * @return the page title shown on the reward tab
     */
    public abstract String getName();

    /**
     * Inflates fragment_student_redeem with the adapter in its single-column list, for a page that
     * only lists rows.
     */
    protected View listView(LayoutInflater inflater, ViewGroup container, RecyclerView.Adapter adapter) {
        View view = inflater.inflate(R.layout.fragment_student_redeem, container, false);
        list = (RecyclerView) view.findViewById(R.id.recyclerViewRewardPlan);
        list.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        list.setAdapter(adapter);
        emptyView = view.findViewById(R.id.empty_view);
        showRows();
        return view;
    }

    /**
     * Shows the empty_view of listView in place of the list when there are no rows; call it after
     * every reload.
     */
    protected void showRows() {
        boolean empty = list.getAdapter().getItemCount() == 0;
        list.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }
}
