/*
 * Logs a parent in with phone and password and, on success, replaces the local data with the
 * parent and the students in the reply. doInBackground posts the credentials with is_parent true
 * and passes a non-null reply to SugarTransactionHelper, which runs parseResponse inside a
 * transaction. The handler gets what 0 on success, what 1 with the server's status message when
 * the code is not STATUS_OK, and what 5 with the system_error string when the request or parsing
 * fails. MainActivity's static currentParent, currentStudent and settings are updated here for the
 * rest of the app to read.
 */
package com.zendedor.promodoro.RestAPI;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.Helper.DBHelper;
import com.zendedor.promodoro.R;
import com.zendedor.promodoro.activity.MainActivity;
import com.zendedor.promodoro.model.Parent;
import com.zendedor.promodoro.model.Student;
import com.zendedor.promodoro.util.JSONParser;
import com.orm.SugarTransactionHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class RestParentLogin extends BaseRestAsyncTask implements SugarTransactionHelper.Callback {
	private static String TAG = RestParentLogin.class.getSimpleName();
	private String url = "/client/login";
	private String phone;
	private String password;

	public RestParentLogin(Context context, Handler handler, String phone,
			String password) {
		super(context, handler);
		this.phone = phone;
		this.password = password;
		getAbsoluteUrl(url);
	}

	@Override
	protected Integer doInBackground(Void... argv) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("device_type", "android");
			jsonObject.put("phone", phone);
			jsonObject.put("password", password);
			jsonObject.put("is_parent", true);
			JSONParser jsonRequest = new JSONParser();
			JSONObject data = jsonRequest.makeHttpRequest(absoluteUrl,
					Constant.HTTP_POST, jsonObject);
			Log.d(TAG, "success request");
			// A null reply is reported like a failed request, as what 5 with system_error.
			if (data != null) {
				response = data;
				
				SugarTransactionHelper.doInTansaction(this);
			} else {
				Message message = new Message();
				message.what = 5;
				Bundle bundle = new Bundle();
				bundle.putString("message", context.getResources()
						.getString(R.string.system_error));
				message.setData(bundle);
				handler.sendMessage(message);
			}
		} catch (Exception ex) {

			Log.d(TAG, "failed request" + ex.getMessage());
			Message message = new Message();
			message.what = 5;
			Bundle bundle = new Bundle();
			bundle.putString("message", context.getResources().getString(
					R.string.system_error));
			message.setData(bundle);
			handler.sendMessage(message);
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
			JSONArray jsonArrayStudent;
			Log.d(TAG, "login response sucess");
			// A reply without status.code throws here and ends up as what 5.
			int status = response.getJSONObject("status").getInt("code");
			if (status == Constant.STATUS_OK) {
				// Local data is cleared through DBHelper before the new records are read and
				// saved, all in the same transaction.
				DBHelper.cleanDBAll();
				JSONObject data = response.getJSONObject("data");
				jsonArrayStudent = data.getJSONArray("student");
				JSONObject objParent = data.getJSONObject("parent");
				Parent parent = Parent.fromJson(objParent);

				Student student = null;
                // Every student is saved, but only the last one becomes current; with students A
                // and B in that order, currentStudent and the student setting both become B.
                for (int i = 0; i < jsonArrayStudent.length(); i++) {
                    JSONObject objStudent = jsonArrayStudent.getJSONObject(i);
                    student = Student.fromJson(objStudent);
                }

				Log.d(TAG, "store student id in preferrence");
				MainActivity.currentParent = parent;
				MainActivity.currentStudent = student;
				// With no student, the "student" setting is removed, as its row was just wiped.
				if (student != null) {
                    MainActivity.settings.edit().putString("student", student.getRemoteId()).commit();
                } else {
                    MainActivity.settings.edit().remove("student").commit();
                }
                // Each preference is committed by its own edit; these writes are not part of the
                // Sugar transaction, so a rollback does not undo them.
                MainActivity.settings.edit().putString("parent", parent.getRemoteId()).commit();
                MainActivity.settings.edit().putBoolean("is_parent", true).commit();
				MainActivity.settings.edit().putString("auth_token", parent.getToken()).commit();
				// Only now, so the home that opens finds the parent and "is_parent" already set.
				handler.sendEmptyMessage(0);
			} else {
				Message message = new Message();
				// what 1 carries the server's own message, unlike the what 5 used for local
				// failures.
				message.what = 1;
				Bundle bundle = new Bundle();
				bundle.putString("message", response.getJSONObject("status")
						.getString("message"));
				message.setData(bundle);
				handler.sendMessage(message);
			}
		} catch (Exception ex) {
			// Any failure here is reported as what 5, and rethrown so that Sugar rolls the
			// transaction (and the wipe) back.
			Message message = new Message();
			message.what = 5;
			Bundle bundle = new Bundle();
			bundle.putString("message", context.getResources().getString(
					R.string.system_error));
			message.setData(bundle);
			handler.sendMessage(message);
			throw new RuntimeException(ex);
		}
	}

}
