/*
 * Posts one reward plan, with its local id and the current parent's remote id, to the reward plan
 * endpoint. Inside a Sugar transaction, it then stores the returned remote id and synced status on
 * the row named by the reply's local_id. Afterwards it broadcasts that student data changed.
 */
package com.zendedor.promodoro.RestAPI;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.activity.MainActivity;
import com.zendedor.promodoro.model.RewardPlan;
import com.zendedor.promodoro.util.JSONParser;
import com.orm.SugarTransactionHelper;

import org.json.JSONObject;

public class RestSyncRewardPlanData extends BaseRestAsyncTask implements SugarTransactionHelper.Callback {
	
	private static String TAG = RestSyncRewardPlanData.class.getSimpleName();
	
	private String url = "/client/sync_reward_plan";
	private RewardPlan rewardPlan;
	
	public RestSyncRewardPlanData(Context context, Handler handler , RewardPlan rewardPlan){
		super(context, handler);
		
		this.rewardPlan = rewardPlan;
		this.getAbsoluteUrl(url);
	}
	
	/* 	this method will send data using post request using http client
	 * 
	 * 	*/ 
	@Override
	protected Integer doInBackground(Void... params){
		try{
			JSONObject jsonObject = new JSONObject(gson.toJson(rewardPlan));
		    // local_id is added so that the reply can name the row to update.
		    jsonObject.put("local_id", rewardPlan.getId());
		    // MainActivity.currentParent must be set, or this throws and nothing is sent.
		    jsonObject.put("parent_id", MainActivity.currentParent.getRemoteId());
			
			JSONParser jsonRequest = new JSONParser();
			JSONObject data = jsonRequest.makeHttpRequest(absoluteUrl, Constant.HTTP_POST, jsonObject);
			Log.d(TAG, "success request");
			
			// When the reply is null, no transaction runs and the plan keeps its old sync status.
			if(data !=null){
				this.response = data;
				
				// handling response data and change sync_status of reward_plan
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
			/* find reward_plan using its local_id and sync remote_id */
			RewardPlan rewardPlan = RewardPlan.findById(RewardPlan.class, response.getJSONObject("data").getLong("local_id"));
			// No status code is checked; any reply whose data holds local_id and id updates the
			// row. A missing row skips the save.
			if(rewardPlan != null){
				rewardPlan.setRemoteId(response.getJSONObject("data").getString("id"));
				rewardPlan.setSyncStatus(Constant.ITEM_SYNCED);
				rewardPlan.save();
			}
			
			/* notify student data was changed */
			Intent getStudentDataIntent = new Intent(Constant.BROADCAST_STUDENT_DATA_CHANGED);
			// The broadcast is still sent when no row matched. It is not sent if reading data
			// failed, because the exception jumps to the catch.
			context.sendBroadcast(getStudentDataIntent);
			
		}catch(Exception e){
			Log.d(TAG, "failed response" + e.getMessage());
		}
	}

}
