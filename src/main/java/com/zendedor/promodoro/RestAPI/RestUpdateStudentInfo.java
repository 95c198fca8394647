/*
 * Posts the whole Student, as serialised by gson, to the update-student endpoint in the background
 * and logs the reply; failures are only logged.
 */
package com.zendedor.promodoro.RestAPI;

import android.content.Context;
import android.util.Log;

import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.model.Student;
import com.zendedor.promodoro.util.JSONParser;

import org.json.JSONObject;

/**
 * Uploads the student's profile; the reply is not used.
 */
public class RestUpdateStudentInfo extends BaseRestAsyncTask {

	private static String TAG = RestUpdateStudentInfo.class.getSimpleName();

	private String url = "/client/update_student_info";
	private Student student;

	public RestUpdateStudentInfo(Context context, Student student) {
		// A null handler is passed, and this class sends no messages itself.
		super(context, null);
		this.student = student;
		this.getAbsoluteUrl(url);
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			JSONObject data = new JSONParser().makeHttpRequest(absoluteUrl, Constant.HTTP_POST, new JSONObject(gson.toJson(student)));
			Log.d(TAG, "response " + data);
		} catch (Exception e) {
			Log.d(TAG, "failed request" + e.getMessage());
		}
		// Returns 0 whatever the outcome.
		return 0;
	}
}
