package com.zendedor.promodoro.reward;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendedor.promodoro.Common.Interface;
import com.zendedor.promodoro.R;

/**
 * The student's reward tab: a pager with the reward plans and the student's redeems. After a
 * redeem is made on the plan page, the redeem page is reloaded and shown.
 */
public class StudentRewardFragment extends Fragment implements StudentRewardPlanFragment.RedeemRewardDelegate {

    Interface.CurrentDate currentDateInterface;

    private ViewPager viewPager;
    private StudentRewardPlanFragment rewardPlanFragment;
    private StudentRedeemFragment redeemFragment;

    public StudentRewardFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_student_reward, container, false);

        // Pages the child fragment manager restored are reused, since the pager shows those.
        rewardPlanFragment = null;
        redeemFragment = null;
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof StudentRewardPlanFragment)
                rewardPlanFragment = (StudentRewardPlanFragment) fragment;
            else if (fragment instanceof StudentRedeemFragment)
                redeemFragment = (StudentRedeemFragment) fragment;
        }
        if (rewardPlanFragment == null)
            rewardPlanFragment = StudentRewardPlanFragment.newInstance(getActivity());
        if (redeemFragment == null)
            redeemFragment = StudentRedeemFragment.newInstance(getActivity());
        rewardPlanFragment.setRedeemReward(this);

        viewPager = (ViewPager) view.findViewById(R.id.viewPagerReward);
        viewPager.setAdapter(new RewardPagerAdapter(getChildFragmentManager(),
                new RewardBaseFragment[]{rewardPlanFragment, redeemFragment}));
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabLayoutReward);
        tabLayout.setupWithViewPager(viewPager);

        return view;
    }

    @Override
    public void redeemDone() {
        // The redeem page may not have its view yet; it reloads itself when it is created.
        if (redeemFragment.getView() != null)
            redeemFragment.refresh();
        viewPager.setCurrentItem(1);
    }

    public void setCurrentDateInterface(Interface.CurrentDate currentDateInterface) {
        this.currentDateInterface = currentDateInterface;
    }

    /**
     * Pages of a reward tab, titled by their getName().
     */
    static class RewardPagerAdapter extends FragmentPagerAdapter {
        private RewardBaseFragment[] pages;

        RewardPagerAdapter(FragmentManager fragmentManager, RewardBaseFragment[] pages) {
            super(fragmentManager);
            this.pages = pages;
        }

        @Override
        public Fragment getItem(int position) {
            return pages[position];
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pages[position].getName();
        }
    }
}
