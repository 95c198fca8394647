/*
 * Sends a StudentHasActivity record to the delete-task endpoint and records the outcome on that
 * same object. The record is first saved as not synced, then serialized with the base Gson, and
 * its nested student object is replaced by a flat student_id. On a STATUS_OK reply, parseResponse
 * runs in a Sugar transaction, stores the returned id as the remote id and marks the record
 * synced. Failures are only logged, so the record stays not synced.
 */
package com.zendedor.promodoro.RestAPI;

import android.content.Context;
import android.util.Log;

import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.model.StudentHasActivity;
import com.zendedor.promodoro.util.JSONParser;
import com.orm.SugarTransactionHelper;

import org.json.JSONObject;

public class RestDeleteTask extends BaseRestAsyncTask implements SugarTransactionHelper.Callback {

	private StudentHasActivity studentHasActivity;
	private String url = "/client/delete_task";
	private static String TAG = RestDeleteTask.class.getSimpleName();

	public RestDeleteTask(Context context,
			StudentHasActivity studentHasActivity) {
		// No handler is passed, so nothing is reported to a caller; the only outward effect is the
		// base broadcast.
		super(context, null);
		this.studentHasActivity = studentHasActivity;
		getAbsoluteUrl(url);
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			this.studentHasActivity.setSyncStatus(Constant.ITEM_NOT_SYNCED);
			this.studentHasActivity.save();

			JSONObject jsonObject = new JSONObject(
					this.gson.toJson(this.studentHasActivity));
			// The serialized record must contain a student object with an id, or getJSONObject
			// throws before the request is sent.
			jsonObject.put("student_id",
					jsonObject.getJSONObject("student").getString("id"));
			jsonObject.remove("student");

			JSONParser jsonRequest = new JSONParser();
			JSONObject data = jsonRequest.makeHttpRequest(absoluteUrl,
					Constant.HTTP_POST, jsonObject);
			Log.d(TAG, "success request");
			if (data != null) {
				this.response = data;
				SugarTransactionHelper.doInTansaction(RestDeleteTask.this);
			}

		} catch (Exception e) {
			Log.d(TAG, "failed request" + e.getMessage());
		}
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);

	}

	@Override
	public void manipulateInTransaction() {
		parseResponse(response);
	}

	private void parseResponse(JSONObject response) {
		try {
			Log.d(TAG, "success on delete student activity response:"
					+ response.toString());
			JSONObject data = response.getJSONObject("data");

			int status = response.getJSONObject("status").getInt("code");

			if (status == Constant.STATUS_OK) {
				String remoteId = data.getString("id");
				studentHasActivity.setSyncStatus(Constant.ITEM_SYNCED);
				studentHasActivity.setRemoteId(remoteId);
				studentHasActivity.save();
			}
		} catch (Exception e) {
			Log.d(TAG, "error on response handling " + e.getMessage());
		}
	}

}
