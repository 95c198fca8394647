/*
 * Logs a student in and, on success, replaces the local data with the student and the parents in
 * the reply. As in the parent login, doInBackground posts the credentials, here with is_parent
 * false, and runs parseResponse in a Sugar transaction. Success sends what 4. A server refusal and
 * a local failure both send what 5, told apart only by the message in the bundle, which is either
 * the server's status message or system_error.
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

public class RestStudentLogin extends BaseRestAsyncTask implements SugarTransactionHelper.Callback {
	private static String TAG = RestStudentLogin.class.getSimpleName();
	private String url = "/client/login";
	private String phone;
	private String password;

	public RestStudentLogin(Context context, Handler handler, String phone,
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
			jsonObject.put("is_parent", false);

			JSONParser jsonRequest = new JSONParser();

			JSONObject data = jsonRequest.makeHttpRequest(absoluteUrl,
					Constant.HTTP_POST, jsonObject);
			Log.d(TAG, "success request");
			// A null reply gives what 5 with system_error, the same as a request that throws.
			if (data != null) {
				this.response = data;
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
			JSONArray jsonArrayParent;
			Log.d(TAG, "login response sucess");
			int status = response.getJSONObject("status").getInt("code");
			if (status == Constant.STATUS_OK) {
				// Local data is cleared before the reply's data object is read, within the same
				// transaction.
				DBHelper.cleanDBAll();
				JSONObject data = response.getJSONObject("data");
				jsonArrayParent = data.getJSONArray("parent");
				JSONObject objStudent = data.getJSONObject("student");

                // Every parent is saved but none is made current; currentParent is left as it was.
                for (int i = 0; i < jsonArrayParent.length(); i++) {
                    JSONObject objParent = jsonArrayParent.getJSONObject(i);
                    Parent.fromJson(objParent);
                }
				// student is a single object here, unlike the array of students in the parent
				// login.
				Student student = Student.fromJson(objStudent);


				Log.d(TAG, "store student id in preferrence");
				MainActivity.currentStudent = student;
                // No parent setting is written; is_parent false makes RestGetStudentData leave
                // parent_id out of its request.
                MainActivity.settings.edit().putString("student", student.getRemoteId()).commit();
                MainActivity.settings.edit().putBoolean("is_parent", false).commit();
				// The token stored is the student's, taken from the Student built above.
				MainActivity.settings.edit().putString("auth_token", student.getToken()).commit();
				// Only now, so the home that opens finds the student and "is_parent" already set.
				handler.sendEmptyMessage(4);
			} else {
				Message message = new Message();
				// A refusal uses the same what 5 as a failure, so the handler has to rely on the
				// message text.
				message.what = 5;
				Bundle bundle = new Bundle();
				bundle.putString("message", response.getJSONObject("status")
						.getString("message"));
				message.setData(bundle);
				handler.sendMessage(message);
			}
		} catch (Exception ex) {
			Message message = new Message();
			message.what = 5;
			Bundle bundle = new Bundle();
			bundle.putString("message", context.getResources().getString(
					R.string.system_error));
			message.setData(bundle);
			handler.sendMessage(message);
			// Rethrown so that Sugar rolls the transaction (and the wipe) back.
			throw new RuntimeException(ex);
		}
	}

}
