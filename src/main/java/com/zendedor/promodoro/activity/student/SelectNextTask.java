/*
 * Shows a non-cancelable dialog that lists tasks to pick next, using a SelectNextTaskAdapter to
 * load them, and passes the chosen row to the caller's selectNextTaskInterface when confirm is
 * pressed. show builds its own adapter, so hasNextTask counts whichever adapter was stored last,
 * whether by setAdapter or by show.
 */
package com.zendedor.promodoro.activity.student;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.zendedor.promodoro.R;
import com.zendedor.promodoro.model.StudentHasActivity;

public class SelectNextTask {
	Context context;
	ListView listView;
	SelectNextTaskAdapter listAdapter;
	
	public void setAdapter(SelectNextTaskAdapter a)
	{
		this.listAdapter = a;
	}
	public boolean hasNextTask()
	{
		// True when the stored adapter has at least one row, so an adapter must be stored before
		// this is called.
		return listAdapter.getCount()!=0;
	}
	public void show(Context context,LayoutInflater inflater,String prompt,selectNextTaskInterface postrun)
	{
		this.context = context;
		AlertDialog.Builder dialogBuilder;
		dialogBuilder = new AlertDialog.Builder(context,R.style.PromodoroDialog);
		 
		View dialogView = inflater.inflate(R.layout.select_next_task, null,false);
		dialogBuilder.setView(dialogView);
		dialogBuilder.setTitle(prompt);
		 listView = (ListView)dialogView.findViewById(R.id.listViewTask);
		 listAdapter = new SelectNextTaskAdapter(inflater);
		 listView.setAdapter(listAdapter);
		
		dialogBuilder.setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Hands over the row whose radio button is checked. Because the dialog is not
				// cancelable, this button is its only way to close.
				postrun.OnOkButtonPressed(listAdapter.getCurrentSelectItem());
				dialog.dismiss();
			}
		});
			AlertDialog alert = dialogBuilder.create();
			alert.setCancelable(false);
			alert.show();
	}
	public static interface selectNextTaskInterface
	{
		public void OnOkButtonPressed(StudentHasActivity selectStudentHasActivity);
	}
}
