/*
 * Asks the server to send an SMS code to a phone and reports the outcome to the handler.
 * doInBackground posts the phone and the isParent flag, then runs parseResponse through
 * SugarTransactionHelper, although nothing is written to the database. The handler gets what 2
 * when the status code is STATUS_OK and what 3 otherwise, carrying either the server's message or
 * the system_error string built by sendSystemError.
 */
package com.zendedor.promodoro.RestAPI;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.R;
import com.zendedor.promodoro.util.JSONParser;
import com.orm.SugarTransactionHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class RestRequestSmsCode extends BaseRestAsyncTask implements
		SugarTransactionHelper.Callback {
	private static String TAG = RestRequestSmsCode.class.getSimpleName();
	private String url = "/client/request_sms";
	private String phone;
	/**
	 * Sent as is in is_parent; its value is not checked here.
	 */
	private int isParent;

	public RestRequestSmsCode(Context context, Handler handler, String phone, int isParent) {
		super(context, handler);
		this.phone = phone;
		this.isParent = isParent;
		getAbsoluteUrl(url);
	}

	@Override
	protected Integer doInBackground(Void... argv) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("phone", phone);
			jsonObject.put("is_parent", isParent);
			JSONParser jsonRequest = new JSONParser();

			JSONObject data = jsonRequest.makeHttpRequest(absoluteUrl,
					Constant.HTTP_POST, jsonObject);
			Log.d(TAG, "success request");
			// On a null body or a request exception the handler gets what 3 with system_error.
			if (data != null) {
				this.response = data;
				SugarTransactionHelper.doInTansaction(this);
			} else {
				throw new JSONException("no response");
			}
		} catch (Exception ex) {
			Log.d(TAG, "failed request" + ex.getMessage());
			sendSystemError();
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
		Log.d(TAG, "success on request sms response:" + response);
		try {
			// A reply without status or code throws JSONException and is reported as a system
			// error, not as a server message.
			int status = response.getJSONObject("status").getInt("code");
			if (status == Constant.STATUS_OK) {
				handler.sendEmptyMessage(2);
			} else {
				Message message = new Message();
				message.what = 3;
				Bundle bundle = new Bundle();
				bundle.putString("message", response.getJSONObject("status")
						.getString("message"));
				message.setData(bundle);
				handler.sendMessage(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			sendSystemError();
		}

	}

	/**
	 * Builds the what 3 message with the localized system_error text; both the request failure and
	 * the JSON parse failure use it.
	 */
	private void sendSystemError() {
		Message message = new Message();
		message.what = 3;
		Bundle bundle = new Bundle();
		bundle.putString("message",
				context.getResources().getString(R.string.system_error));
		message.setData(bundle);
		handler.sendMessage(message);
	}

}
