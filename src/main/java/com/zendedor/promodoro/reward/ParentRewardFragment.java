package com.zendedor.promodoro.reward;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendedor.promodoro.Common.Interface;
import com.zendedor.promodoro.R;

/**
 * The parent's reward tab: a pager with the reward plans (whose options menu adds new plans), the
 * students' redeems and the students' gold and points.
 */
public class ParentRewardFragment extends Fragment {

    Interface.CurrentDate currentDateInterface;

    public ParentRewardFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_student_reward, container, false);

        // Pages the child fragment manager restored are shown in place of these; they take their
        // context when attached.
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewPagerReward);
        viewPager.setAdapter(new StudentRewardFragment.RewardPagerAdapter(getChildFragmentManager(),
                new RewardBaseFragment[]{ParentRewardPlanFragment.newInstance(getActivity()),
                        ParentRedeemFragment.newInstance(getActivity()),
                        StudentPointFragment.newInstance(getActivity())}));
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabLayoutReward);
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }

    public void setCurrentDateInterface(Interface.CurrentDate currentDateInterface) {
        this.currentDateInterface = currentDateInterface;
    }
}
