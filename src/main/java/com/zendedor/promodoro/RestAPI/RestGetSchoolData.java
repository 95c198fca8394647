package com.zendedor.promodoro.RestAPI;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.model.School;
import com.zendedor.promodoro.util.JSONParser;
import com.orm.SugarTransactionHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the schools of one district and replaces the local School table with them.
 */
public class RestGetSchoolData extends BaseRestAsyncTask implements
		SugarTransactionHelper.Callback {
	private static String TAG = RestGetSchoolData.class.getSimpleName();
	private String url = "/client/get_school_in_district";
	private String districtId;

	public RestGetSchoolData(Context context, Handler handler, String districtId) {
		super(context, handler);
		this.districtId = districtId;
		getAbsoluteUrl(url);
	}

	@Override
	protected Integer doInBackground(Void... argv) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("district_id", districtId);
			JSONParser jsonRequest = new JSONParser();
			JSONObject data = jsonRequest.makeHttpRequest(absoluteUrl,
					Constant.HTTP_POST, jsonObject);
			Log.d(TAG, "success request");
			// A null body leaves the stored schools untouched and still sends 0, so the wait ends.
			if (data != null) {
				this.response = data;
				SugarTransactionHelper.doInTansaction(this);
			} else {
				handler.sendEmptyMessage(0);
			}
		} catch (Exception ex) {
			// Request failure
			Log.d(TAG, "failed request" + ex.getMessage());
			handler.sendEmptyMessage(0);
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
			JSONArray arrSchool;
			// Rows are deleted before the array is read; a response without "school" is rolled
			// back below, so the stored schools stay.
			School.deleteAll(School.class);
			arrSchool = response.getJSONArray("school");
			for (int i = 0; i < arrSchool.length(); i++) {
				JSONObject jsonSchool = arrSchool.getJSONObject(i);
				School school = new School();
				school.setRemoteId(jsonSchool.getString("id"));
				school.setName(jsonSchool.getString("name"));
				school.save();
			}

		} catch (Exception ex) {
			// Sent here too when parsing stopped part way, so 0 means the attempt finished, not
			// that schools were stored. Rethrown so that Sugar rolls the transaction back.
			handler.sendEmptyMessage(0);
			throw new RuntimeException(ex);
		}
		handler.sendEmptyMessage(0);
	}
}
