package com.zendedor.promodoro.activity.statistic;

import android.content.Context;

import com.zendedor.promodoro.activity.support.BaseFragment;

/**
 * A page of the statistics of one day. The subclasses' newInstance sets context and currentDate
 * (yyyy-MM-dd); refresh() runs on every resume and on the STUDENT_DATA_CHANGED broadcast.
 */
public abstract class StatisticBaseFragment extends BaseFragment {

    protected Context context;

    protected String currentDate;

    /**
     * @return the page title
     */
    public abstract String getName();

    @Override
    public void refresh() {
        //to be overridden by subclasses
    }
}
