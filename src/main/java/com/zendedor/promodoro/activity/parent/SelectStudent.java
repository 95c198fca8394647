/*
 * Builds and shows a modal dialog that lists every stored student as radio rows and reports the
 * choice through a callback. show() inflates the layout and attaches a new SelectStudentAdapter,
 * which holds the selection state. The positive button passes the adapter's resolved selection to
 * OnOkButtonPressed, and the negative button calls OnCancelButtonPressed.
 */
package com.zendedor.promodoro.activity.parent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.zendedor.promodoro.R;
import com.zendedor.promodoro.model.Student;

public class SelectStudent {

    Context context;
    ListView listView;
    /**
     * A new adapter is made on each show(), so a reopened dialog forgets the last tap and
     * preselects the current student again.
     */
    SelectStudentAdapter listAdapter;
    private Button buttonAddStudent;

    public interface selectStudentInterface{
        void OnAddStudentPressed();
        void OnOkButtonPressed(Student student);
        void OnCancelButtonPressed();
    }

    public void show(Context context, LayoutInflater inflater, String prompt,
                     final selectStudentInterface postrun) {

        this.context = context;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        // The dialog supplies the container itself, so no parent is given when inflating.
        View dialogView = inflater.inflate(R.layout.select_student, null, false);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setTitle(prompt);

        listView = (ListView) dialogView.findViewById(R.id.listViewStudent);
        listAdapter = new SelectStudentAdapter(inflater);
        listView.setAdapter(listAdapter);

        dialogBuilder.setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The selection is the tapped row, or MainActivity.currentStudent when no row was
                // tapped and that student's row was never drawn.
                postrun.OnOkButtonPressed(listAdapter.getCurrentSelectItem());
                dialog.dismiss();
            }
        });

        dialogBuilder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel reports no student, and the tapped position is dropped along with this
                // dialog's adapter.
                postrun.OnCancelButtonPressed();
            }
        });

        AlertDialog alert = dialogBuilder.create();
        alert.show();
    }


}
