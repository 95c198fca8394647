/*
 * Keeps a student id and a handler but makes no request; finishing the task only triggers the base
 * student-data broadcast.
 */
package com.zendedor.promodoro.RestAPI;

import android.content.Context;
import android.os.Handler;

public class RestDeleteTimeTable extends BaseRestAsyncTask {

	private String url = "/client/get_student_data";
	private String studentId;

	public RestDeleteTimeTable(Context context, Handler handler,
			String studentId) {
		super(context, handler);
		this.studentId = studentId;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);

	}

}
