package com.zendedor.promodoro.RestAPI;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.activity.MainActivity;
import com.zendedor.promodoro.util.JSONParser;
import com.orm.SugarTransactionHelper;

import org.json.JSONObject;

/**
 * Fetches the student's point and gold from the server and overwrites the local values.
 */
public class RestSyncStudentPoint extends BaseRestAsyncTask implements SugarTransactionHelper.Callback{

	private static String TAG = RestSyncStudentPoint.class.getSimpleName();

	private String url = "/client/sync_student_point";

	private String studentId;
	public RestSyncStudentPoint(Context context, Handler handler, String studentId){
		super(context, handler);
		this.studentId = studentId;
		this.getAbsoluteUrl(url);
	}

	/* 	this method will send data using post request using http client
	 * 
	 * 	*/ 
	@Override
	protected Integer doInBackground(Void... Params){
		try{			
			JSONObject jsonObject = new JSONObject();
			// The id comes from the caller, not from MainActivity.currentStudent.
			jsonObject.put("student_id", studentId);

			JSONParser jsonRequest = new JSONParser();
			JSONObject data = jsonRequest.makeHttpRequest(absoluteUrl, Constant.HTTP_POST, jsonObject);
			Log.d(TAG, "success request");

			if(data !=null){
				this.response = data;

				/* handling response data and update student point and gold */
				SugarTransactionHelper.doInTansaction(this);
			}
		}catch(Exception e){
			Log.d(TAG, "failed request" + e.getMessage());
		}

		return 0;
	}

	@Override
	protected void onPostExecute(Integer content){
		super.onPostExecute(content);
	}

	@Override
	public void manipulateInTransaction() {
		parseResponse(response);
	}

	/*	this function will parse JSONObject response into local database */
	private void parseResponse(JSONObject response) {

		try{
			JSONObject jsonObject = response.getJSONObject("data");
			// getLong throws when a key is missing, so a response without point or gold keeps the
			// stored values. The status code is not checked here.
			MainActivity.currentStudent.setPoint(jsonObject.getLong("point"));
			MainActivity.currentStudent.setGold(jsonObject.getLong("gold"));
			MainActivity.currentStudent.save();
		}catch(Exception e){
			Log.d(TAG, "failed response" + e.getMessage());
		}
	}

}
