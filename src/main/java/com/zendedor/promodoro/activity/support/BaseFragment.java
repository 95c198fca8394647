/*
 * Base fragment that calls refresh on every resume and, while resumed, again on every broadcast
 * with the student-data-changed action. The receiver is registered in onResume and unregistered in
 * onPause, with a flag guarding against registering twice. Subclasses override refresh to update
 * their views.
 */
package com.zendedor.promodoro.activity.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;

import com.zendedor.promodoro.Common.Constant;

public class BaseFragment extends Fragment {

	StudentDataChangedBroadcastReceiver studentDataChangedBroadcastReceiver=null;
	boolean isReceiverRegistered=false;

	@Override
	public void onResume(){
		super.onResume();
		// Refreshing before registering keeps the screen current even if broadcasts were sent
		// while the fragment was paused and not listening.
		refresh();
		if (!isReceiverRegistered) {
			if (studentDataChangedBroadcastReceiver==null){
				studentDataChangedBroadcastReceiver = new StudentDataChangedBroadcastReceiver();
			}
			getActivity().registerReceiver(studentDataChangedBroadcastReceiver, new IntentFilter(Constant.BROADCAST_STUDENT_DATA_CHANGED));
			isReceiverRegistered = true;
		}
	}


	@Override
	public void onPause(){
		super.onPause();
		if (isReceiverRegistered) {
			getActivity().unregisterReceiver(studentDataChangedBroadcastReceiver);
			// The receiver is dropped here and a new one is made on the next resume.
			studentDataChangedBroadcastReceiver = null;
			isReceiverRegistered = false;
		}
	}


	/**
	 * Refresh the current fragment by updating user interface items
	 */
	public void refresh(){
		//to be overridden by subclasses
	}

	private class StudentDataChangedBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive( Context intentContext, Intent intent )
		{
			// Delivered on the main thread, since the receiver is registered without a handler, so
			// subclasses may touch views in refresh.
			refresh();
		}

	}
}
