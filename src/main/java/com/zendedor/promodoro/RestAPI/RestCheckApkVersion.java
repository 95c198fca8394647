/*
 * Asks the version endpoint whether a build newer than the hard-coded code 53 exists for
 * MainActivity.PRODUCT_ID, and parses the reply inside a Sugar transaction. When the server
 * reports a higher code, the handler gets what=0 with version, version_name and url. It gets
 * what=6 otherwise, e.g. for no reply, a request exception, a non-OK status, a version that is not
 * newer, or a JSON error.
 */
package com.zendedor.promodoro.RestAPI;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.activity.MainActivity;
import com.zendedor.promodoro.util.JSONParser;
import com.orm.SugarTransactionHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class RestCheckApkVersion extends BaseRestAsyncTask implements SugarTransactionHelper.Callback {

	private String url = "/client/version";
	private static String TAG = RestCheckApkVersion.class.getSimpleName();
	final int currentVersionCode = 53;

	public RestCheckApkVersion(Context context, Handler handler) {
		super(context, handler);
		getAbsoluteUrl(url);
		// requestStatus is static, so this sets it to 0 for all task instances.
		requestStatus = 0;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {

			JSONObject jsonObject = new JSONObject();
			// The same number as currentVersionCode, which parseResponse compares the server's
			// version against.
			jsonObject.put("version", 53);
			jsonObject.put("product_id", MainActivity.PRODUCT_ID);

			JSONParser jsonRequest = new JSONParser();
			JSONObject data = jsonRequest.makeHttpRequest(absoluteUrl, Constant.HTTP_POST,
					jsonObject);
			Log.d(TAG, "success request");
			if (data != null) {
				this.response = data;
				SugarTransactionHelper
						.doInTansaction(RestCheckApkVersion.this);
			} else {
				handler.sendEmptyMessage(6);
			}

		} catch (Exception e) {
			Log.d(TAG, "failed request" + e.getMessage());
			handler.sendEmptyMessage(6);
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
		Log.d(TAG, "success on check apk version:" + response);
		try {
			if (response.getJSONObject("status").getInt("code") == Constant.STATUS_OK) {
				int newVersionCode = response.getInt("version");
				// Example: a server version of 54 is greater than 53 and sends what=0; 53 or lower
				// falls through to what=6.
				if (newVersionCode > currentVersionCode) {// new version
					String newApkUrl = response.getString("url");
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putInt("version", response.getInt("version"));
					bundle.putString("version_name", response.getString("name"));
					bundle.putString("url", newApkUrl);
					message.setData(bundle);
					message.what = 0;
					handler.sendMessage(message);
					
						return;
				}

			}

			
		} catch (JSONException e) {
			Log.d(TAG, "errror on handling response " + e.getMessage());
			e.printStackTrace();
		}
		
		handler.sendEmptyMessage(6);
	}

}
