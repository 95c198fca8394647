/*
 * Collects every local record still marked not synced (activities with their tomatoes, time lines,
 * time tables, redeems and reward plans) into one POST to the sync_all endpoint. The reply is
 * written back inside a Sugar transaction: each returned local_id gets its remote id and synced
 * status, then the current student's point and gold are overwritten. doInBackground stores the
 * reply in the inherited response field before starting the transaction, because
 * manipulateInTransaction takes no arguments and reads it from there. Records the server does not
 * confirm keep their not-synced status and are sent again on the next run.
 */
package com.zendedor.promodoro.RestAPI;

import android.content.Context;
import android.util.Log;

import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.activity.MainActivity;
import com.zendedor.promodoro.model.Redeem;
import com.zendedor.promodoro.model.RewardPlan;
import com.zendedor.promodoro.model.Student;
import com.zendedor.promodoro.model.StudentHasActivity;
import com.zendedor.promodoro.model.TimeLine;
import com.zendedor.promodoro.model.TimeTable;
import com.zendedor.promodoro.model.Tomato;
import com.zendedor.promodoro.util.JSONParser;
import com.orm.SugarTransactionHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the Sugar callback so that this same instance can be handed to doInTansaction.
 */
public class RestSyncAll extends BaseRestAsyncTask implements SugarTransactionHelper.Callback{

	private static String TAG = RestSyncAll.class.getSimpleName();

	private String url = "/client/sync_all";

	/**
	 * No handler is passed to the base task, so this sync reports to no caller.
	 */
	public RestSyncAll(Context context){
		super(context, null);
		// Only the relative path is given here; the request later posts to absoluteUrl.
		this.getAbsoluteUrl(url);
	}
	
	/* 	this method will send data using post request using http client
	 * 
	 * 	*/ 
	@Override
	protected Integer doInBackground(Void... Params){
		try{
			
			/* merge actavity and its tomato for send data to remote server */
			JSONObject jsonObject = new JSONObject();
			// MainActivity.currentStudent must be set before execute, or this throws, the catch
			// below logs it and nothing is sent.
			jsonObject.put("student_id", MainActivity.currentStudent.getRemoteId());

			JSONArray arrActivity = new JSONArray();
			/* list all left studnet_has_activity to arrActivity */
			List<StudentHasActivity> studentHasActivityList = StudentHasActivity.find(StudentHasActivity.class, "sync_status = ?", String.valueOf(Constant.ITEM_NOT_SYNCED));
			for(StudentHasActivity studentHasActivity : studentHasActivityList){
				// Each record is serialised with gson and reparsed, so the JSON keys follow the
				// model's gson field names.
				JSONObject jsonStudentHasActivity = new JSONObject(gson.toJson(studentHasActivity));
				// The nested student object is dropped, since student_id at the top level already
				// names the owner.
				jsonStudentHasActivity.remove("student");
				
				/* find its tomato */
				List<Tomato> tomatoList = Tomato.find(Tomato.class,"remote_id = 'null' and student_has_activity = ?", Long.toString(studentHasActivity.getId()));
				
				// An activity with no matching tomatoes still gets an empty tomatos array.
				JSONArray arrTomato = new JSONArray(gson.toJson(tomatoList));
				jsonStudentHasActivity.put("tomatos", arrTomato);
				
				arrActivity.put(jsonStudentHasActivity);
			}
			// Every section key is always present, and holds an empty array when nothing is
			// pending.
			jsonObject.put("student_has_activity", arrActivity);

			
			/* find all left time_line */
			JSONArray arrTimeLine = new JSONArray();
			List<TimeLine> timeLineList = TimeLine.find(TimeLine.class, "sync_status = ?", String.valueOf(Constant.ITEM_NOT_SYNCED));
			for(TimeLine timeLine : timeLineList){
				arrTimeLine.put(new JSONObject(gson.toJson(timeLine)));
			}
			jsonObject.put("time_line", arrTimeLine);
			
			/* find all left time_table */
			JSONArray arrTimeTable = new JSONArray();
			List<TimeTable> timeTableList = TimeTable.find(TimeTable.class, "sync_status = ?", String.valueOf(Constant.ITEM_NOT_SYNCED));
			for(TimeTable timeTable : timeTableList){
				arrTimeTable.put(new JSONObject(gson.toJson(timeTable)));
			}
			jsonObject.put("time_table", arrTimeTable);
			
			
			/* find all left reward_plan and redeem */
			JSONArray arrRedeem = new JSONArray();
			List<Redeem> redeemList = Redeem.find(Redeem.class, "sync_status = ?", String.valueOf(Constant.ITEM_NOT_SYNCED));
			for(Redeem redeem : redeemList){
				arrRedeem.put(new JSONObject(gson.toJson(redeem)));
			}
			jsonObject.put("redeem", arrRedeem);
			
			JSONArray arrRewardPlan = new JSONArray();
			List<RewardPlan> rewardPlanList = RewardPlan.find(RewardPlan.class, "sync_status = ?", String.valueOf(Constant.ITEM_NOT_SYNCED));
			for(RewardPlan rewardPlan : rewardPlanList){
				arrRewardPlan.put(new JSONObject(gson.toJson(rewardPlan)));
			}
			jsonObject.put("reward_plan", arrRewardPlan);
			
			JSONParser jsonRequest = new JSONParser();
			// A null reply skips all processing, so every record above stays not synced.
			JSONObject data = jsonRequest.makeHttpRequest(absoluteUrl, Constant.HTTP_POST, jsonObject);
			Log.d(TAG, "success request");

			if(data !=null){
				// The reply must be stored before the transaction starts, because
				// manipulateInTransaction reads it from this field.
				this.response = data;
				
				/* handling response data and change sync_status of all sent records */
				SugarTransactionHelper.doInTansaction(this);
			}
		}catch(Exception e){
			// Failures are only logged, and the task still returns 0.
			Log.d(TAG, "failed request" + e.getMessage());
		}

		// The result is the same on success and failure, so onPostExecute cannot tell them apart.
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

		// Exceptions are caught inside this method and not rethrown, so the transaction still ends
		// normally and rows saved before a failure stay saved.
		try{
			Log.d(TAG,"success on sync all data response:" + response.toString());
			// Both data and status must be present; if either is missing, getJSONObject throws and
			// nothing is updated.
			JSONObject data = response.getJSONObject("data");
			JSONObject status = response.getJSONObject("status");
			int code = status.getInt("code");

			// Any other status code leaves every record not synced.
			if(code == Constant.STATUS_OK){
				/* this handle student_has_activity_response */
				JSONArray arrStudentHasActivity = data.optJSONArray("student_has_activity");
				if(arrStudentHasActivity != null){
					for(int i=0; i< arrStudentHasActivity.length(); i++){
						/* find object and update status and remote id */
						JSONObject objStudentHasActivity = arrStudentHasActivity.getJSONObject(i);
						// If local_id matches no row, findById returns null and the next line
						// throws; the remaining sections and the student update are then skipped.
						StudentHasActivity studentHasActivity = StudentHasActivity.findById(StudentHasActivity.class, objStudentHasActivity.getLong("local_id"));

						studentHasActivity.setRemoteId(objStudentHasActivity.getString("id"));
						studentHasActivity.setSyncStatus(Constant.ITEM_SYNCED);
						studentHasActivity.save();
						
						/* handle tomato_response */
						JSONArray arrTomato = objStudentHasActivity.optJSONArray("tomato");
						if(arrTomato != null){
							for(int j=0; j< arrTomato.length(); j++){
								/* find tomato and update remote_id and sync_status */
								JSONObject objTomato = arrTomato.getJSONObject(j);
								Tomato tomato = Tomato.findById(Tomato.class, objTomato.getLong("local_id"));
								tomato.setRemoteId(objTomato.getString("id"));
								tomato.setSyncStatus(Constant.ITEM_SYNCED);
								tomato.save();
							}
						}
					}
				}

				/* update time_line table */
				JSONArray arrTimeLine = data.optJSONArray("time_line");
				// optJSONArray returns null for an absent key, so a missing section is skipped
				// rather than treated as an error.
				if(arrTimeLine != null){
					for(int i=0; i<arrTimeLine.length(); i++){
						JSONObject objTimeLine = arrTimeLine.getJSONObject(i);
						TimeLine timeLine = TimeLine.findById(TimeLine.class, objTimeLine.getLong("local_id"));
						timeLine.setRemoteId(objTimeLine.getString("id"));
						timeLine.setSyncStatus(Constant.ITEM_SYNCED);
						timeLine.save();
					}
				}

				/* update time tabloe table */
				JSONArray arrTimeTable = data.optJSONArray("time_table");
				if(arrTimeTable != null){
					for(int i=0; i<arrTimeTable.length(); i++){
						JSONObject objTimeTable = arrTimeTable.getJSONObject(i);
						TimeTable timeTable = TimeTable.findById(TimeTable.class, objTimeTable.getLong("local_id"));
						timeTable.setRemoteId(objTimeTable.getString("id"));
						timeTable.setSyncStatus(Constant.ITEM_SYNCED);
						timeTable.save();
					}
				}
				
				/* update reward_plan table */
				JSONArray arrRewardPlan = data.optJSONArray("reward_plan");
				if(arrRewardPlan != null){
					for(int i=0; i<arrRewardPlan.length(); i++){
						JSONObject objRewardPlan = arrRewardPlan.getJSONObject(i);
						RewardPlan rewardPlan = RewardPlan.findById(RewardPlan.class, objRewardPlan.getLong("local_id"));
						rewardPlan.setRemoteId(objRewardPlan.getString("id"));
						rewardPlan.setSyncStatus(Constant.ITEM_SYNCED);
						rewardPlan.save();
					}
				}
				
				/* update redeem table */
				JSONArray arrRedeem = data.optJSONArray("redeem");
				if(arrRedeem != null){
					for(int i=0; i<arrRedeem.length(); i++){
						JSONObject objRedeem = arrRedeem.getJSONObject(i);
						Redeem redeem = Redeem.findById(Redeem.class, objRedeem.getLong("local_id"));
						redeem.setRemoteId(objRedeem.getString("id"));
						redeem.setSyncStatus(Constant.ITEM_SYNCED);
						redeem.save();
					}
				}

				/* sync student gold and point */
				JSONObject objStudent = data.getJSONObject("student");
				// Point and gold are replaced by the server's totals, not adjusted. If data has no
				// student object, the line above has already thrown, after all record updates were
				// saved.
				Student student = MainActivity.currentStudent;
				student.setPoint(objStudent.getLong("point"));
				student.setGold(objStudent.getLong("gold"));
				student.save();
				
			}
		}catch(Exception e){
			Log.d(TAG,"handling response error" + e.getMessage());
		}
	}

}
