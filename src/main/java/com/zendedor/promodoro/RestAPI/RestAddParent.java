/*
 * Sends a student id and a parent phone number to the add-parent endpoint on a background thread
 * and reports the result to the caller's handler. The constructor fixes absoluteUrl.
 * doInBackground posts the JSON and, on a non-null reply, stores it in response. It then runs
 * parseResponse inside a Sugar transaction through manipulateInTransaction, so Parent.fromJson is
 * called within that transaction.
 */
package com.zendedor.promodoro.RestAPI;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.R;
import com.zendedor.promodoro.model.Parent;
import com.zendedor.promodoro.util.JSONParser;
import com.orm.SugarTransactionHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts student_id and parent_phone. The handler gets what=0 on success, or what=1 on failure,
 * with a "message" string in the data when the server supplied one or the request failed.
 */
public class RestAddParent extends BaseRestAsyncTask implements SugarTransactionHelper.Callback {

	private String studentId;
	private String parentPhone;
	private String url = "/client/add_parent";
	
	private static String TAG = RestAddParent.class.getSimpleName();

	public RestAddParent(Context context, Handler handler, String studentId, String parentPhone) {
		super(context, handler);
		this.studentId = studentId;
		this.parentPhone = parentPhone;
		getAbsoluteUrl(url);
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("student_id", studentId);
			jsonObject.put("parent_phone", parentPhone);

			JSONParser jsonRequest = new JSONParser();
			JSONObject data = jsonRequest.makeHttpRequest(absoluteUrl, Constant.HTTP_POST,
					jsonObject);
			Log.d(TAG, "success request");
			// When the request returns null, the handler gets what=1 with system_error.
			if (data != null) {
				this.response = data;
				SugarTransactionHelper
						.doInTansaction(RestAddParent.this);
			} else {
				// Throwing here sends a null reply into the same catch as network and
				// JSON-building errors.
				throw new JSONException("no response");
			}

		} catch (Exception e) {
			Log.d(TAG, "failed request" + e.getMessage());
			Message message = new Message();
			Bundle bundle = new Bundle();
			// The context must be non-null here, since the error text is read from its resources.
			bundle.putString("message", context.getResources().getString(R.string.system_error));
			message.setData(bundle);
			message.what = 1;
			handler.sendMessage(message);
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
		Log.d(TAG, "success on add parent:" + response);
		try {
			// If the status code is not STATUS_OK, the handler gets what=1 with the server's
			// status message. If a key is missing from status or parent, the catch sends what=1
			// with no data.
			if (response.getJSONObject("status").getInt("code") == Constant.STATUS_OK) {
				JSONObject objParent = response.getJSONObject("parent");
				Parent.fromJson(objParent);
				handler.sendEmptyMessage(0);
			} else {
				Message message = new Message();
				Bundle bundle = new Bundle();
				
				bundle.putString("message", response.getJSONObject("status").getString("message"));
				message.setData(bundle);
				message.what = 1;
				handler.sendMessage(message);
			}
			
			
			// optString logs an empty string when the OK reply has no message, instead of throwing
			// after the handler was already notified.
			Log.d(TAG, response.getJSONObject("status").optString("message"));
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(1);
			
		}

	}

}
