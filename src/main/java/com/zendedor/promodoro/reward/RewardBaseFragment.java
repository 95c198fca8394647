package com.zendedor.promodoro.reward;

import android.content.Context;

import com.zendedor.promodoro.activity.support.BaseFragment;

/**
 * A page of a reward tab. The context is set by each page's newInstance(Context); getName() is the
 * page title, and refresh() (from BaseFragment) reloads the page on resume and on the
 * STUDENT_DATA_CHANGED broadcast.
 */
public abstract class RewardBaseFragment extends BaseFragment {

    protected Context context;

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
}
