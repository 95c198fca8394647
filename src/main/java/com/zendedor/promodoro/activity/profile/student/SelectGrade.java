/*
 * Builds and shows a grade-picking dialog each time show is called. It inflates select_grade,
 * fills its ExpandableListView from a new SelectGradeAdapter, and routes child clicks to that
 * adapter, which holds the selection. Confirm passes the selected grade to the callback when there
 * is one, and Cancel reports the cancellation. The fields are replaced on every call, so they
 * always refer to the latest dialog.
 */
package com.zendedor.promodoro.activity.profile.student;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;

import com.zendedor.promodoro.R;
import com.zendedor.promodoro.model.Grade;

/**
 * Dialog that lists grade levels with their grades and reports the chosen grade.
 */
public class SelectGrade {

    Context context;
    ExpandableListView expandableListViewGrade;
    SelectGradeAdapter selectGradeAdapter;

    /**
     * Callbacks for show(). OnOkButtonPressed is only ever given a non-null grade.
     */
    public interface selectGradeInterface {
        void OnOkButtonPressed(Grade grade);
        void OnCancelButtonPressed();
    }

    public void show(Context context, LayoutInflater inflater, String message, final selectGradeInterface postrun) {
        this.context = context;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.PromodoroDialog);

        // Inflated without a parent because the dialog supplies its own container.
        final View dialogView = inflater.inflate(R.layout.select_grade, null, false);
        expandableListViewGrade = (ExpandableListView) dialogView.findViewById(R.id.expandableListViewGrade);
        selectGradeAdapter = new SelectGradeAdapter(inflater);
        expandableListViewGrade.setAdapter(selectGradeAdapter);
        expandableListViewGrade.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The adapter records the pick; returning true marks the click as handled.
                selectGradeAdapter.clickOnChild(groupPosition, childPosition);
                return true;
            }
        });

        dialogBuilder.setView(dialogView);
        dialogBuilder.setTitle(message);
        dialogBuilder.setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                // With no grade picked, Confirm closes the dialog without calling either callback.
                if (selectGradeAdapter.getSelectedGrade() != null)
                    postrun.OnOkButtonPressed(selectGradeAdapter.getSelectedGrade());
                dialog.dismiss();
            }
        });
        dialogBuilder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                // No dismiss call is needed here because AlertDialog closes itself after a button
                // is pressed.
                postrun.OnCancelButtonPressed();
            }
        });
        AlertDialog alert = dialogBuilder.create();
        alert.show();
    }
}
