package com.zendedor.promodoro.RestAPI;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.activity.MainActivity;
import com.zendedor.promodoro.model.Redeem;
import com.zendedor.promodoro.model.RewardPlan;
import com.zendedor.promodoro.util.JSONParser;
import com.orm.SugarTransactionHelper;

import org.json.JSONObject;

/**
 * Sends a single redeem; on reply it stores the remote id and takes the plan's gold from the
 * current student, or gives it back when the redeem is cancelled.
 */
public class RestSyncRedeemData extends BaseRestAsyncTask implements SugarTransactionHelper.Callback {

	private static String TAG = RestSyncRedeemData.class.getSimpleName();

	private String url = "/client/sync_redeem";
	private Redeem redeem;

	public RestSyncRedeemData(Context context, Handler handler , Redeem redeem){
		super(context, handler);

		this.redeem = redeem;
		this.getAbsoluteUrl(url);
	}
	
	/* 	this method will send data using post request using http client
	 * 
	 * 	*/ 
	@Override
	protected Integer doInBackground(Void... Params){
		try{
			// The serialized redeem must contain a nested reward_plan, or the getJSONObject call
			// below throws and no request is sent.
			JSONObject jsonObject = new JSONObject(gson.toJson(redeem));
			jsonObject.put("student_id", MainActivity.currentStudent.getRemoteId());
			
			/* remove reward_plan's student */
			jsonObject.getJSONObject("reward_plan").remove("student");

			JSONParser jsonRequest = new JSONParser();
			JSONObject data = jsonRequest.makeHttpRequest(absoluteUrl, Constant.HTTP_POST, jsonObject);
			Log.d(TAG, "success request");

			if(data !=null){
				this.response = data;
				
				/* handling response data and change sync_status of redeem */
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
			/* find redeem using its local_id and sync remote_id */
			Redeem redeem = Redeem.findById(Redeem.class, response.getJSONObject("data").getLong("local_id"));
			if(redeem != null){
				redeem.setRemoteId(response.getJSONObject("data").getString("id"));
				redeem.setSyncStatus(Constant.ITEM_SYNCED);
				redeem.save();
				
				/* deduct student gold due to user redeem new reward */
				RewardPlan rewardPlan = redeem.getRewardPlan();
				// Gold is deducted locally, not read from the server. For example, 120 gold and a
				// plan costing 50 leaves 70. No lower bound is applied. A cancelled redeem (status 2)
				// gives the plan's gold back.
				long cost = redeem.getStatus().intValue() == Constant.REDEEM_STATUS_DELETE ? -rewardPlan.getGold() : rewardPlan.getGold();
				long gold = MainActivity.currentStudent.getGold() - cost;
				MainActivity.currentStudent.setGold(gold);
				MainActivity.currentStudent.save();
			}

		}catch(Exception e){
		}
	}

}
