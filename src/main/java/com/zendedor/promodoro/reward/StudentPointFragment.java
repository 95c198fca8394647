/*
 * Lists stored students for the parent with StudentPointAdapter inside the shared list from
 * RewardBaseFragment.listView. The context set by newInstance, or by onAttach after a restore,
 * feeds both the adapter and getName; refresh reloads the adapter, then showRows hides the list
 * when it has no rows.
 */
package com.zendedor.promodoro.reward;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendedor.promodoro.R;

/**
 * The parent's page of the stored students, each with phone, nickname, gold, points and avatar.
 */
public class StudentPointFragment extends RewardBaseFragment {

    private StudentPointAdapter studentPointAdapter;

    public static StudentPointFragment newInstance(Context context) {
        StudentPointFragment fragment = new StudentPointFragment();
        fragment.context = context;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        studentPointAdapter = new StudentPointAdapter(context);
        return listView(inflater, container, studentPointAdapter);
    }

    @Override
    public String getName() {
        return context.getResources().getString(R.string.parent_fragment_student_point);
    }

    @Override
    public void refresh() {
        // Must run after onCreateView, which sets this adapter.
        studentPointAdapter.reload();
        showRows();
    }
}
