package com.zendedor.promodoro.reward;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendedor.promodoro.Common.Interface;
import com.zendedor.promodoro.R;

/**
 * The parent's reward tab: holds the reward plan page, whose options menu adds new plans.
 */
public class ParentRewardFragment extends Fragment {

    Interface.CurrentDate currentDateInteface;

    public ParentRewardFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parent_reward, container, false);

        // A new page each time, so its context is always set (a restored page is replaced).
        getChildFragmentManager().beginTransaction()
                .replace(R.id.container_reward, ParentRewardPlanFragment.newInstance(getActivity()))
                .commit();
        return view;
    }

    public void setCurrentDateInteface(Interface.CurrentDate currentDateInteface) {
        this.currentDateInteface = currentDateInteface;
    }
}
