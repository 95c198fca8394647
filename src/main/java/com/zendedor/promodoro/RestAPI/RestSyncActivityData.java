package com.zendedor.promodoro.RestAPI;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.activity.MainActivity;
import com.zendedor.promodoro.model.TimeTable;
import com.zendedor.promodoro.model.TodoActivity;
import com.zendedor.promodoro.util.JSONParser;
import com.orm.SugarTransactionHelper;

import org.json.JSONObject;

public class RestSyncActivityData extends BaseRestAsyncTask implements
		SugarTransactionHelper.Callback {
	private static String TAG = RestSyncActivityData.class.getSimpleName();
	private String url = "/client/sync_activity";
	private TodoActivity todoActivity;
	public RestSyncActivityData(Context context, Handler handler, TodoActivity todoActivity) {
		super(context, handler);
		this.todoActivity = todoActivity;
		getAbsoluteUrl(url);
	}

	@Override
	protected Integer doInBackground(Void... arg) {
		try {
			JSONObject jsonObject = new JSONObject(gson.toJson(todoActivity));
			// activity_sub_category and name are dropped from the serialized activity, so only the
			// remaining fields plus student_id reach the server.
			jsonObject.remove("activity_sub_category");
			jsonObject.remove("name");
		    // Throws when no student is current; the catch only logs it and nothing is sent.
		    jsonObject.put("student_id", MainActivity.currentStudent.getRemoteId());
			JSONParser jsonRequest = new JSONParser();
			JSONObject data = jsonRequest.makeHttpRequest(absoluteUrl, Constant.HTTP_POST, jsonObject);
			Log.d(TAG, "success request");
			if (data != null) {
				response = data;
				SugarTransactionHelper.doInTansaction(this);
			}
		} catch (Exception ex) {
			Log.d(TAG, "failed request" + ex.getMessage());
		}
		return 0;
	}

	@Override
	protected void onPostExecute(Integer i) {
		super.onPostExecute(i);
	}

	@Override
	public void manipulateInTransaction() {
		parseResponse(response);

	}

	private void parseResponse(JSONObject response) {
		try {
			// A reply without a data object throws and is silently ignored, so no TimeTable is
			// stored and the caller is not told.
			JSONObject jsonObject = response.getJSONObject("data");
			TimeTable.fromJson(jsonObject);
		} catch (Exception ex) {

		}
	}

}
