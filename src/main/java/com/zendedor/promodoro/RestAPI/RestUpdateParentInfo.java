/*
 * Posts the whole Parent, as serialised by gson, to the update-parent endpoint in the background
 * and logs the reply; failures are only logged.
 */
package com.zendedor.promodoro.RestAPI;

import android.content.Context;
import android.util.Log;

import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.model.Parent;
import com.zendedor.promodoro.util.JSONParser;

import org.json.JSONObject;

/**
 * Uploads the parent's profile; the reply is not used.
 */
public class RestUpdateParentInfo extends BaseRestAsyncTask {

	private static String TAG = RestUpdateParentInfo.class.getSimpleName();

	private String url = "/client/update_parent_info";
	private Parent parent;

	public RestUpdateParentInfo(Context context, Parent parent) {
		// A null handler is passed, and this class sends no messages itself.
		super(context, null);
		this.parent = parent;
		this.getAbsoluteUrl(url);
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			JSONObject data = new JSONParser().makeHttpRequest(absoluteUrl, Constant.HTTP_POST, new JSONObject(gson.toJson(parent)));
			Log.d(TAG, "response " + data);
		} catch (Exception e) {
			Log.d(TAG, "failed request" + e.getMessage());
		}
		// Returns 0 whatever the outcome.
		return 0;
	}
}
