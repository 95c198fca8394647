/*
 * Fetches a student's changed records since the last stored sync time and writes them into the
 * local Sugar tables inside one transaction. doInBackground builds the POST body from
 * MainActivity's settings, current student and current parent, then hands a non-null reply to
 * SugarTransactionHelper, which calls manipulateInTransaction and so parseResponse. On a fully
 * parsed reply the new sync time is saved and a broadcast announces the change. The handler gets
 * what 5 from onPostExecute after every run, and also from parseResponse whenever a reply was
 * parsed, so one run can deliver it twice.
 */
package com.zendedor.promodoro.RestAPI;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.activity.MainActivity;
import com.zendedor.promodoro.model.Redeem;
import com.zendedor.promodoro.model.RewardPlan;
import com.zendedor.promodoro.model.Student;
import com.zendedor.promodoro.model.StudentHasActivity;
import com.zendedor.promodoro.model.TimeLine;
import com.zendedor.promodoro.model.Tomato;
import com.zendedor.promodoro.util.JSONParser;
import com.orm.SugarTransactionHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestGetStudentData extends BaseRestAsyncTask implements
		SugarTransactionHelper.Callback {
	private static String TAG = RestGetStudentData.class.getSimpleName();
	private String url = "/client/get_student_data";
	private String studentId;

	public RestGetStudentData(Context context, Handler handler, String studentId) {
		super(context, handler);
		this.studentId = studentId;
		
		getAbsoluteUrl(url);

	}

	@Override
	protected Integer doInBackground(Void... argv) {
		try {
			JSONObject jsonObject = new JSONObject();

			// The server is asked only for changes after this stored time; before any sync time
			// has been stored, the fixed default is sent instead.
			jsonObject.put("last_update_time", MainActivity.settings
					.getString("last_update_time", "1970-01-01 00:00:01"));
			// Throws when no student is current; the catch below only logs it, nothing is stored,
			// and onPostExecute still sends 5.
			jsonObject.put("student_id", MainActivity.currentStudent.getRemoteId());

			// parent_id is added only when the logged-in user is a parent, the flag
			// RestParentLogin sets to true and RestStudentLogin to false.
			if (MainActivity.settings.getBoolean("is_parent", false)) {
				jsonObject.put("parent_id", MainActivity.currentParent.getRemoteId());
			}
			JSONParser jsonRequest = new JSONParser();
			JSONObject data = jsonRequest.makeHttpRequest(absoluteUrl,
					Constant.HTTP_POST, jsonObject);
			Log.d(TAG, "success request");
			// A null reply skips the transaction, so the handler hears only the what 5 from
			// onPostExecute.
			if (data != null) {
				this.response = data;

				SugarTransactionHelper.doInTansaction(this);
			}
		} catch (Exception ex) {
			// Request failure
			Log.d(TAG, "failed request" + ex.getMessage());
		}
		return 0;
	}

	@Override
	protected void onPostExecute(Integer i) {
		super.onPostExecute(i);
		if (handler != null) {
			// Sent after each run whether or not anything was stored, so this code alone does not
			// tell success from failure.
			handler.sendEmptyMessage(5);
		}
		
	}

	@Override
	public void manipulateInTransaction() {
		parseResponse(response);

	}

	private void parseResponse(JSONObject response) {
		try {
			JSONArray arrStudentData;

			// The inner catch handles a missing or malformed key, the outer one anything else,
			// such as a failed save. Neither rethrows, so Sugar sees a normal return and rows
			// saved before the failure are kept.
			try {
				arrStudentData = response.getJSONArray("student_data");
				for (int i = 0; i < arrStudentData.length(); i++) {
					JSONObject objStudentData = arrStudentData.getJSONObject(i);
					// student is required in each entry, while the lists below are read with
					// optJSONArray, so a missing list is skipped rather than ending the parse.
					JSONObject objStudent = objStudentData
							.getJSONObject("student");

					
                    Student.fromJson(objStudent);
					JSONArray arrStudentHasActivity = objStudentData
							.optJSONArray("student_has_activity");
					if (arrStudentHasActivity != null) {
						for (int j = 0; j < arrStudentHasActivity.length(); j++) {
							JSONObject objStudentHasActivity = arrStudentHasActivity
									.getJSONObject(j);
							

							StudentHasActivity.fromJson(objStudentHasActivity);
						}
					}

					JSONArray arrTomato = objStudentData.optJSONArray("tomato");
					if (arrTomato != null) {
						for (int j = 0; j < arrTomato.length(); j++) {
							JSONObject objTomato = arrTomato.getJSONObject(j);
							
							Tomato.fromJson(objTomato);
						}
					}

					JSONArray arrTimeLine = objStudentData
							.optJSONArray("time_line");
					if (arrTimeLine != null) {
						for (int j = 0; j < arrTimeLine.length(); j++) {
							JSONObject objTimeLine = arrTimeLine.getJSONObject(j);
							TimeLine.fromJson(objTimeLine);
						}
					}

					JSONArray arrRewardPlan = objStudentData
							.optJSONArray("reward_plan");
					if (arrRewardPlan != null) {
						for (int j = 0; j < arrRewardPlan.length(); j++) {
							JSONObject objRewardPlan = arrRewardPlan
									.getJSONObject(j);
							
							RewardPlan rewardPlan = RewardPlan.fromJson(objRewardPlan);
                            // Unlike the lists above, redeem is read with getJSONArray, so a
                            // reward plan without it throws, ends parsing and leaves
                            // last_update_time unchanged.
                            JSONArray arrRedeem = objRewardPlan.getJSONArray("redeem");
                            for (int k = 0; k < arrRedeem.length(); k++) {
                                JSONObject objRedeem = arrRedeem.getJSONObject(k);
                                Redeem redeem = Redeem.fromJson(objRedeem);
                                // Each redeem is linked to the RewardPlan just built from the
                                // object that holds it, before being saved.
                                redeem.setRewardPlan(rewardPlan);
                                redeem.save();
                            }
						}
					}
				}
				// Stored only after every entry was parsed, so an interrupted reply is asked for
				// again from the old time on the next run.
				String lastUpdateTime = response.getString("last_update_time");
				MainActivity.settings.edit()
						.putString("last_update_time", lastUpdateTime).commit();

				Log.d(TAG, "sending broadcase message for student data changed");
				// Listeners for BROADCAST_STUDENT_DATA_CHANGED are told only when the whole reply
				// was read.
				Intent getStudentDataIntent = new Intent(Constant.BROADCAST_STUDENT_DATA_CHANGED);
				context.sendBroadcast(getStudentDataIntent);
				
				if (handler != null){
					handler.sendEmptyMessage(5);
				}
			} catch (JSONException e) {
				if (handler != null){
					handler.sendEmptyMessage(5);
				}
			}

		} catch (Exception ex) {
			if (handler != null){
				handler.sendEmptyMessage(5);
			}
		}
	}

}
