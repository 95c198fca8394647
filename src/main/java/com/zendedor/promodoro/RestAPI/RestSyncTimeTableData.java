/*
 * Uploads a single TimeTable row in the background. doInBackground serialises the row with gson,
 * adds its local id and the current student's remote id, and posts it. When a reply arrives,
 * manipulateInTransaction runs inside a Sugar transaction. It finds the local row by the local_id
 * the server echoes under "data", then stores the returned id and the synced status.
 */
package com.zendedor.promodoro.RestAPI;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.activity.MainActivity;
import com.zendedor.promodoro.model.TimeTable;
import com.zendedor.promodoro.util.JSONParser;
import com.orm.SugarTransactionHelper;

import org.json.JSONObject;

/**
 * Sends one time-table row of the current student and stores the remote id it gets back.
 */
public class RestSyncTimeTableData extends BaseRestAsyncTask implements SugarTransactionHelper.Callback {

	private static String TAG = RestSyncTimeTableData.class.getSimpleName();

	private String url = "/client/sync_time_table";
	private TimeTable timeTable;

	public RestSyncTimeTableData(Context context, Handler handler, TimeTable timeTable) {
		super(context, handler);
		this.timeTable = timeTable;
		// Builds absoluteUrl from the path before the task runs; doInBackground posts to it.
		this.getAbsoluteUrl(url);
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			JSONObject jsonObject = new JSONObject(gson.toJson(timeTable));
			// The local id lets the reply be matched back to this row once it arrives.
			jsonObject.put("local_id", timeTable.getId());
			// Reads the static MainActivity.currentStudent, so a student must be loaded before
			// this task runs.
			jsonObject.put("student_id", MainActivity.currentStudent.getRemoteId());

			JSONParser jsonRequest = new JSONParser();
			JSONObject data = jsonRequest.makeHttpRequest(absoluteUrl, Constant.HTTP_POST, jsonObject);
			if (data != null) {
				// The reply is kept in a field because the transaction callback takes no
				// arguments.
				this.response = data;
				SugarTransactionHelper.doInTansaction(this);
			}
		} catch (Exception e) {
			Log.d(TAG, "failed request" + e.getMessage());
		}
		// Returns 0 whether the request succeeded or failed.
		return 0;
	}

	@Override
	public void manipulateInTransaction() {
		try {
			// If the row was deleted meanwhile, the lookup gives null and the row is skipped; a
			// reply without data or local_id throws and is only logged.
			TimeTable row = TimeTable.findById(TimeTable.class, response.getJSONObject("data").getLong("local_id"));
			if (row != null) {
				row.setRemoteId(response.getJSONObject("data").getString("id"));
				row.setSyncStatus(Constant.ITEM_SYNCED);
				row.save();
			}
		} catch (Exception e) {
			Log.d(TAG, "failed response" + e.getMessage());
		}
	}
}
