/*
 * Base for the REST tasks. It holds the caller's context and handler, a Gson set up for request
 * bodies, the last JSON reply and the request URL. Subclasses call getAbsoluteUrl from their
 * constructor so that absoluteUrl is set before doInBackground posts to it. The base onPostExecute
 * broadcasts BROADCAST_STUDENT_DATA_CHANGED when a task finishes, but only if it has a context.
 */
package com.zendedor.promodoro.RestAPI;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.model.GsonExclusionStrategy;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class BaseRestAsyncTask extends AsyncTask<Void, Void, Integer> {

	private static final int CONNECTION_TIMEOUT = 30 * 1000; // 30 seconds
	private static String TAG = BaseRestAsyncTask.class.getSimpleName();
	public static final String BASE_URL = "https://app.service.example";
	/**
	 * Static, so one value is shared by every task instance rather than kept per task.
	 */
	protected static int requestStatus = 0;
	protected Handler handler;
	protected JSONObject response;
	protected String absoluteUrl;
	protected Gson gson;
	protected Context context;

	public BaseRestAsyncTask(Context context, Handler handler) {
		super();
		this.handler = handler;
		this.context = context;

		GsonBuilder builder = new GsonBuilder();
		builder.setPrettyPrinting();
		builder.excludeFieldsWithoutExposeAnnotation();
		builder.setExclusionStrategies(new GsonExclusionStrategy());
		// Only @Expose fields are written, and camel-case names become underscored, e.g. remoteId
		// is written as remote_id.
		builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
		gson = builder.create();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (this.context != null) {
			Intent getStudentDataIntent = new Intent(
					Constant.BROADCAST_STUDENT_DATA_CHANGED);
			context.sendBroadcast(getStudentDataIntent);
		}
	}

	/**
	 * BASE_URL, unless the system property "promodoro.server" points the app at another server.
	 */
	static String baseUrl() {
		return System.getProperty("promodoro.server", BASE_URL);
	}

	protected String getAbsoluteUrl(String url) {
		absoluteUrl = baseUrl() + url;
		Log.d(TAG, "generated url:" + absoluteUrl);
		return absoluteUrl;
	}

}
