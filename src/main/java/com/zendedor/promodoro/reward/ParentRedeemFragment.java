/*
 * Lists redeems for the parent through RewardBaseFragment.listView, with ParentRedeemAdapter
 * supplying the rows. newInstance stores the context, onCreateView builds a new adapter for each
 * view, and refresh reloads that adapter before showRows picks between the list and the empty
 * view.
 */
package com.zendedor.promodoro.reward;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendedor.promodoro.R;

/**
 * The parent's page of the students' redeems that aren't cancelled, each with its student, time
 * and whether it waits for confirmation.
 */
public class ParentRedeemFragment extends RewardBaseFragment {

    private ParentRedeemAdapter parentRedeemAdapter;

    public static ParentRedeemFragment newInstance(Context context) {
        ParentRedeemFragment fragment = new ParentRedeemFragment();
        fragment.context = context;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // refresh needs this adapter and the list set up by listView, so it must only run once the
        // view exists.
        parentRedeemAdapter = new ParentRedeemAdapter(context);
        return listView(inflater, container, parentRedeemAdapter);
    }

    @Override
    public String getName() {
        return context.getResources().getString(R.string.parent_fragment_redeem);
    }

    @Override
    public void refresh() {
        parentRedeemAdapter.reload();
        showRows();
    }
}
