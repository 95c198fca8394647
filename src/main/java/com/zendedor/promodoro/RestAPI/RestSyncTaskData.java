package com.zendedor.promodoro.RestAPI;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.Helper.DateHelper;
import com.zendedor.promodoro.activity.MainActivity;
import com.zendedor.promodoro.model.Student;
import com.zendedor.promodoro.model.StudentHasActivity;
import com.zendedor.promodoro.model.TodoActivity;
import com.zendedor.promodoro.model.Tomato;
import com.zendedor.promodoro.util.JSONParser;
import com.orm.SugarTransactionHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends one activity with its unsynced tomatoes and today's totals, then stores the returned
 * remote ids and the student's point and gold.
 */
public class RestSyncTaskData extends BaseRestAsyncTask implements SugarTransactionHelper.Callback{

	private static String TAG = RestSyncTaskData.class.getSimpleName();

	PointDetail pointDetail;

	private String url = "/client/sync_task";
	private StudentHasActivity studentHasActivity;

	public RestSyncTaskData(Context context, Handler handler , StudentHasActivity studentHasActivity){
		super(context, handler);

		this.studentHasActivity = studentHasActivity;
		// Marked pending before the request, so if the send fails the record is picked up by the
		// sync_status = 1 query in RestSyncAll.
		studentHasActivity.setSyncStatus(Constant.ITEM_NOT_SYNCED);
		studentHasActivity.save();

		this.getAbsoluteUrl(url);
	}

	/* 	this method will send data using post request using http client
	 * 
	 * 	*/ 
	@Override
	protected Integer doInBackground(Void... Params){
		try{
			JSONObject jsonObject = new JSONObject(gson.toJson(studentHasActivity));

			/* add student_id info into jsonobject */
			JSONObject jsonStudent = jsonObject.getJSONObject("student");
			// student_id is taken from the nested student object, which is then removed from the
			// payload.
			jsonObject.put("student_id", jsonStudent.getString("id"));

			jsonObject.remove("student");
			
			/* add today point */
			pointDetail = getTodayPoint();
			jsonObject.put("today_point", pointDetail.point);
			
			jsonObject.put("total_tomato_count", pointDetail.tomatoCount);
			jsonObject.put("total_tomato_time", pointDetail.tomatoTime);

			// Only this activity's tomatoes that are still at sync_status 1 are sent.
			List<Tomato> tomatoList = Tomato.find(Tomato.class, "student_has_activity = ? and sync_status = ? ", Long.toString(studentHasActivity.getId()), String.valueOf(Constant.ITEM_NOT_SYNCED));
			JSONArray arrTomato = new JSONArray(gson.toJson(tomatoList));
			jsonObject.put("tomatos", arrTomato);

			JSONParser jsonRequest = new JSONParser();
			JSONObject data = jsonRequest.makeHttpRequest(absoluteUrl, Constant.HTTP_POST, jsonObject);
			Log.d(TAG, "success request");

			if(data !=null){
				this.response = data;

				/* handling response data and change sync_status of student_has_activity and tomato */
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
			Log.d(TAG,"success on sync task response:" + response.toString());

			JSONObject data = response.getJSONObject("data");
			JSONObject status = response.getJSONObject("status");
			int code = status.getInt("code");

			/* status code 0 means success */
			if(code == Constant.STATUS_OK){

				/* update student_has_activity remote id and sync_status */
				String remoteId = data.getString("id");
				studentHasActivity.setRemoteId(remoteId);
				studentHasActivity.setSyncStatus(Constant.ITEM_SYNCED);
				studentHasActivity.save();
				
				/* if todo actovity not have remote id, set remote id */
				TodoActivity todoActivity = studentHasActivity.getTodoActivity();
				if(todoActivity.getRemoteId() == null){
					todoActivity.setRemoteId(data.getString("activity_id"));
					todoActivity.save();
				}

				/* find tomato and update remote_id and sync_status */
				JSONArray arrTomato = data.optJSONArray("tomato");
				if(arrTomato != null){
					for(int i=0; i < arrTomato.length(); i++){
						JSONObject objTomato = arrTomato.getJSONObject(i);

						// If no row matches local_id, the next call throws, the remaining
						// tomatoes and the student update are skipped, and all is rolled back.
						Tomato tomato = Tomato.findById(Tomato.class, objTomato.getLong("local_id"));
						tomato.setRemoteId(objTomato.getString("id"));
						tomato.setSyncStatus(Constant.ITEM_SYNCED);
						tomato.save();
					}
				}
				
				/* sync student point and gold */
				JSONObject objStudent = data.getJSONObject("student");
				Student student = MainActivity.currentStudent;
				student.setPoint(objStudent.getLong("point"));
				student.setGold(objStudent.getLong("gold"));
				student.save();
			}
		}catch(Exception e){
			// Rethrown so that Sugar logs it and rolls the partial update back.
			throw new RuntimeException(e);
		}
	}
	
	/* compute student today point from the tomatoes of today's activities */
	private PointDetail getTodayPoint(){
		
		long finishedActivityInTime = 0;
		
		// The category joins keep only tomatoes whose activity has a sub-category and category
		// row. The ordering does not affect the sum.
		String sql = "select e.* " +
				"from tomato as e, student_has_activity as a," +
				"todo_activity as b, activity_sub_category as c, " +
				"activity_category as d " +
				"where  e.student_has_activity = a.id and a.todo_activity = b.id  " +
				"and c.activity_category = d.id and b.activity_sub_category = c.id " +
				"and a.student = ?  and a.today_date = ? order by end_time ";

		/* find all tomatoes of current student's activities for today */
		List<Tomato> tomatoList = Tomato.findWithQuery(Tomato.class, sql,
				String.valueOf(MainActivity.currentStudent.getId()), DateHelper.todayDate());

		// With no tomatoes, time, count and point are all 0.
		if(tomatoList.size() > 0){
			/* sum time elapsed of all tomatoes */
			for(Tomato tomato : tomatoList){
				finishedActivityInTime += DateHelper.timeElapsedInSeconds(tomato.getStartTime(), tomato.getEndTime());
			}
		}
		
		// One point for each full 25 minutes (1500 s) of tomato time, truncated. For example, 3000
		// s gives 2 and 1499 s gives 0.
		long point = (1000* finishedActivityInTime)/(25*60*1000);
		return new PointDetail(point, tomatoList.size(), finishedActivityInTime);
	}
	
	/**
	 * tomatoTime is in seconds, as summed by getTodayPoint.
	 */
	private class PointDetail{
		long point = 0;
		long tomatoCount = 0;
		long tomatoTime = 0;

		public PointDetail(long point, long tomatoCount, long tomatoTime){
			this.point = point;
			this.tomatoCount = tomatoCount;
			this.tomatoTime = tomatoTime;
		}
	}

}
