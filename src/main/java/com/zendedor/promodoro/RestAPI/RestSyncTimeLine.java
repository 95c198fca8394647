/*
 * Sends one time line entry to the time line endpoint. The entry is wrapped in a one-element array
 * under time_line, together with the current student's remote id. On a STATUS_OK reply, each
 * returned entry is matched by local_id inside a Sugar transaction and given its remote id and
 * synced status.
 */
package com.zendedor.promodoro.RestAPI;

import android.content.Context;
import android.util.Log;

import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.activity.MainActivity;
import com.zendedor.promodoro.model.TimeLine;
import com.zendedor.promodoro.util.JSONParser;
import com.orm.SugarTransactionHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RestSyncTimeLine extends BaseRestAsyncTask implements SugarTransactionHelper.Callback {

	private static String TAG = RestSyncTimeLine.class.getSimpleName();

	private String url = "/client/sync_time_line";
	private TimeLine timeLine;

	/**
	 * The base task gets a null handler, so no caller is notified.
	 */
	public RestSyncTimeLine(Context context, TimeLine timeLine){
		super(context, null);
		
		this.timeLine = timeLine;
		this.getAbsoluteUrl(url);
	}
	
	/* 	this method will send data using post request using http client
	 * 
	 * 	*/ 
	@Override
	protected Integer doInBackground(Void... Params){
		try{

			JSONObject jsonObject = new JSONObject();
			
			// The entry is wrapped in a list so that gson produces an array, which is the shape
			// the time_line key carries.
			List<TimeLine> timeLineList = new ArrayList<TimeLine>();
			timeLineList.add(timeLine);
			JSONArray arrTimeLine = new JSONArray(gson.toJson(timeLineList));
			
			jsonObject.put("time_line", arrTimeLine);
			// MainActivity.currentStudent must be set, or this throws and the request is never
			// made.
			jsonObject.put("student_id", MainActivity.currentStudent.getRemoteId());
			
			JSONParser jsonRequest = new JSONParser();
			JSONObject data = jsonRequest.makeHttpRequest(absoluteUrl, Constant.HTTP_POST, jsonObject);
			Log.d(TAG, "success request");
			
			// A null reply leaves the entry not synced.
			if(data != null){
				this.response = data;
				
				/* handling response data and change sync_status of time_line */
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
			Log.d(TAG,"success on sync_time_line:" + response.toString());
			
			// A reply without status throws here and nothing is updated.
			JSONObject status = response.getJSONObject("status");
			int code = status.getInt("code");
			
			/* if got success response, sync new remote id */
			if(code == Constant.STATUS_OK){
				// Unlike optJSONArray, getJSONArray throws when data or time_line is absent, and
				// that is caught below.
				JSONArray tempArrTimeLine = response.getJSONObject("data").getJSONArray("time_line");
				
				/* update sync status of time_line info with corresponding local id */ 
				for(int i=0; i< tempArrTimeLine.length(); i++){
					
					/* update time_line with remote id and sync_status */
					JSONObject temp = tempArrTimeLine.getJSONObject(i);
					TimeLine timeLine = TimeLine.findById(TimeLine.class, temp.getLong("local_id"));
					// Returned ids with no local row are skipped, and the loop carries on with the
					// rest.
					if(timeLine != null){
						
						timeLine.setRemoteId(temp.getString("id"));
						timeLine.setSyncStatus(Constant.ITEM_SYNCED);
						timeLine.save();
					}
				}
			}
			
		}catch(Exception e){
			// The error is only logged, so entries saved before it stay saved once the transaction
			// ends.
			Log.d(TAG, "error on response handling " + e.getMessage());
		}
		
	}
}
