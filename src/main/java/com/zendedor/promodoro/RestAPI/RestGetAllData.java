/*
 * Downloads the full data set for the current parent or student and imports it into the local
 * Sugar database in one transaction. doInBackground builds the request from the is_parent setting
 * and from MainActivity's current parent or student, and posts it with a fixed last_update_time.
 * It then runs parseResponse through manipulateInTransaction, which sets parseStatus to 0 only
 * after the whole import has succeeded. onPostExecute turns the resulting 0 or 1 into handler
 * message 5 or 7. Maps filled while basic data is imported let later records link to grades,
 * sub-categories, activities and student activities that are already saved, by their remote id.
 */
package com.zendedor.promodoro.RestAPI;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.activity.MainActivity;
import com.zendedor.promodoro.model.ActivityCategory;
import com.zendedor.promodoro.model.ActivitySubCategory;
import com.zendedor.promodoro.model.City;
import com.zendedor.promodoro.model.District;
import com.zendedor.promodoro.model.Grade;
import com.zendedor.promodoro.model.GradeHasActivitySubCategory;
import com.zendedor.promodoro.model.GradeLevel;
import com.zendedor.promodoro.model.Province;
import com.zendedor.promodoro.model.Redeem;
import com.zendedor.promodoro.model.RewardPlan;
import com.zendedor.promodoro.model.Student;
import com.zendedor.promodoro.model.StudentHasActivity;
import com.zendedor.promodoro.model.StudentLevel;
import com.zendedor.promodoro.model.TimeLine;
import com.zendedor.promodoro.model.TimeTable;
import com.zendedor.promodoro.model.TodoActivity;
import com.zendedor.promodoro.model.Tomato;
import com.zendedor.promodoro.util.JSONParser;
import com.orm.SugarTransactionHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestGetAllData extends BaseRestAsyncTask implements SugarTransactionHelper.Callback {
	
	protected String url = "/client/get_all_data_1";
	private static String TAG = RestGetAllData.class.getSimpleName();
	/**
	 * Starts at 1 so that an import that never reaches its end keeps the failure value;
	 * parseResponse writes 0 as its last step.
	 */
	private int parseStatus = 1;


	public RestGetAllData(Context context, Handler handler) {
		super(context, handler);
		getAbsoluteUrl(url);
	}

	/**
	 * Runs on the UI thread. The base broadcast is sent before the handler gets 5 for a completed
	 * import or 7 otherwise.
	 */
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// A null response, an exception in the request path or a response that did not parse to
		// the end (its import rolled back) gives 1.
		if (result == 0){	
			handler.sendEmptyMessage(5);
		}
		else{
			handler.sendEmptyMessage(7);
		}
		
	}	

	@Override
	protected Integer doInBackground(Void... params) {
		int status = 0;
		try {
			JSONObject jsonObject = new JSONObject();
			// settings must be initialized, and the matching currentParent or currentStudent must
			// be non-null. Otherwise getRemoteId throws and the task reports 1.
			boolean isParent = MainActivity.settings.getBoolean("is_parent", false);
			jsonObject.put("is_parent", isParent);
			if(isParent){
				jsonObject.put("parent_id", MainActivity.currentParent.getRemoteId());
			}
			else{
				jsonObject.put("student_id", MainActivity.currentStudent.getRemoteId());
			}
			// A fixed timestamp rather than the last_update_time saved at the end of
			// parseResponse, so each run requests from the same starting point.
			jsonObject.put("last_update_time", "1970-01-01 00:00:01");
			
			JSONParser jsonRequest = new JSONParser();
			JSONObject data = jsonRequest.makeHttpRequest(absoluteUrl,
					Constant.HTTP_POST, jsonObject);
			Log.d(TAG, "success request");
			// A null reply skips the import entirely and reports 1.
			if (data != null) {
				this.response = data;
				SugarTransactionHelper
						.doInTansaction(RestGetAllData.this);
				// Read after the transaction returns: 0 if parseResponse finished, still 1 if it
				// stopped early.
				status = parseStatus;
			}else{
				status = 1;
			}
		} catch (Exception e) {
			Log.d(TAG, "failed request" + e.getMessage());
			status = 1;
		}
		return status;
	}

	private void parseResponse(JSONObject response) {
		try {
			// Maps from remote id to saved entity. They are filled as each level is saved and read
			// later to resolve the id references in link tables and student data.
			HashMap<String, Grade> hashMapGrade = new HashMap<String, Grade>();
			HashMap<String, ActivitySubCategory> hashMapActivitySubCategory = new HashMap<String, ActivitySubCategory>();
			HashMap<String, StudentHasActivity> hashMapStudentHasActivity = new HashMap<String, StudentHasActivity>();
			HashMap<String, TodoActivity> hashMapTodoActivity = new HashMap<String, TodoActivity>();
			
			// Provinces, cities and districts are saved parent first, since each child takes the
			// parent object that was already saved.
			JSONObject objBasicData = response.getJSONObject("basic_data");

			JSONArray arrProvince = objBasicData.getJSONArray("province");
			for (int i = 0; i < arrProvince.length(); i++) {
				JSONObject objProvince = arrProvince.getJSONObject(i);
				Province province = new Province();
				province.setRemoteId(objProvince.getString("id"));
				province.setName(objProvince.getString("name"));
				province.save();
				JSONArray arrCity = objProvince.getJSONArray("city");
				for (int j = 0; j < arrCity.length(); j++) {
					JSONObject objCity = arrCity.getJSONObject(j);
					City city = new City();
					city.setRemoteId(objCity.getString("id"));
					city.setName(objCity.getString("name"));
					city.setProvince(province);
					city.save();
					JSONArray arrDistrict = objCity.getJSONArray("district");
					for (int k = 0; k < arrDistrict.length(); k++) {
						JSONObject objDistrict = arrDistrict.getJSONObject(k);
						District district = new District();
						district.setRemoteId(objDistrict.getString("id"));
						district.setName(objDistrict.getString("name"));
						district.setCity(city);
						district.save();
					}
				}
			}

			// Grades go into hashMapGrade so that the grade_has_activity_sub_category links below
			// can find them by id.
			JSONArray arrGradeLevel = objBasicData.getJSONArray("grade_level");
			for (int i = 0; i < arrGradeLevel.length(); i++) {
				JSONObject objGradeLevel = arrGradeLevel.getJSONObject(i);
				GradeLevel gradeLevel = new GradeLevel();
				gradeLevel.setRemoteId(objGradeLevel.getString("id"));
				gradeLevel.setName(objGradeLevel.getString("name"));
				gradeLevel.save();
				JSONArray arrGrade = objGradeLevel.getJSONArray("grade");
				for (int j = 0; j < arrGrade.length(); j++) {
					JSONObject objGrade = arrGrade.getJSONObject(j);
					Grade grade = new Grade();
					grade.setRemoteId(objGrade.getString("id"));
					grade.setName(objGrade.getString("name"));
					grade.setGradeLevel(gradeLevel);
					grade.save();
					hashMapGrade.put(grade.getRemoteId(), grade);
				}
			}

			// Activity categories nest sub-categories, which may nest activities. A missing
			// activity array is allowed through optJSONArray, but is_reserved and sort_order are
			// required for categories and sub-categories.
			JSONArray arrActivityCategory = objBasicData
					.getJSONArray("activity_category");

			for (int i = 0; i < arrActivityCategory.length(); i++) {
				JSONObject objActivityCategory = arrActivityCategory
						.getJSONObject(i);
				ActivityCategory activityCategory = new ActivityCategory();
				activityCategory.setRemoteId(objActivityCategory
						.getString("id"));
				activityCategory.setName(objActivityCategory.getString("name"));
				activityCategory.setIsReserved(objActivityCategory
						.getInt("is_reserved"));
				activityCategory.setSortOrder((objActivityCategory.getInt("sort_order")));
				activityCategory.save();
				JSONArray arrActivitySubCategory = objActivityCategory
						.getJSONArray("activity_sub_category");
				for (int j = 0; j < arrActivitySubCategory.length(); j++) {
					JSONObject objActivitySubCategory = arrActivitySubCategory
							.getJSONObject(j);
					ActivitySubCategory activitySubCategory = new ActivitySubCategory();
					activitySubCategory.setRemoteId(objActivitySubCategory
							.getString("id"));
					activitySubCategory.setName(objActivitySubCategory
							.getString("name"));
					activitySubCategory.setIsReserved(objActivitySubCategory
							.getInt("is_reserved"));
					activitySubCategory.setSortOrder(objActivitySubCategory.getInt("sort_order"));
					activitySubCategory.setActivityCategory(activityCategory);
					activitySubCategory.save();
					hashMapActivitySubCategory.put(activitySubCategory.getRemoteId(), activitySubCategory);
					JSONArray arrActivity = objActivitySubCategory.optJSONArray("activity");
					for (int k = 0; arrActivity != null && k < arrActivity.length(); k++){
						JSONObject objActivity = arrActivity.getJSONObject(k);
						TodoActivity todoActivity = new TodoActivity();
						todoActivity.setRemoteId(objActivity.getString("id"));
						todoActivity.setName(objActivity.getString("name"));
						todoActivity.setIsReserved(objActivity.getInt("is_reserved"));
						// sort_order and state are optional for activities and default to 0 when
						// absent.
						todoActivity.setSortOrder(objActivity.optInt("sort_order"));
						todoActivity.setState(objActivity.optInt("state"));
						todoActivity.setActivitySubCategory(activitySubCategory);
						todoActivity.save();
						hashMapTodoActivity.put(todoActivity.getRemoteId(), todoActivity);
					}
				}
			}

			JSONArray arrGradeHasActivitySubCategory = objBasicData
					.getJSONArray("grade_has_activity_sub_category");

			// Links are saved only after both grades and sub-categories exist, since each link
			// refers to both maps.
			for (int j = 0; j < arrGradeHasActivitySubCategory.length(); j++) {
				JSONObject objGradeHasActivitySubCategory = arrGradeHasActivitySubCategory
						.getJSONObject(j);
				String gradeId = objGradeHasActivitySubCategory
						.getString("grade_id");
				String activitySubCategoryId = objGradeHasActivitySubCategory
						.getString("activity_sub_category_id");
				// If a grade_id or activity_sub_category_id was not seen above, the map returns
				// null and that null is passed to the setter.
				Grade grade = hashMapGrade.get(gradeId);
				ActivitySubCategory activitySubCategory = hashMapActivitySubCategory
						.get(activitySubCategoryId);
				GradeHasActivitySubCategory gradeHasActivitySubCategory = new GradeHasActivitySubCategory();
				gradeHasActivitySubCategory.setGrade(grade);
				gradeHasActivitySubCategory
						.setActivitySubCategory(activitySubCategory);
				gradeHasActivitySubCategory.save();
			}

			// point and number are required ints; a missing key throws a JSONException and ends
			// the import.
			JSONArray arrStudentLevel = objBasicData
					.getJSONArray("student_level");

			for (int i = 0; i < arrStudentLevel.length(); i++) {
				JSONObject objStudentLevel = arrStudentLevel.getJSONObject(i);
				StudentLevel studentLevel = new StudentLevel();
				studentLevel.setRemoteId(objStudentLevel.getString("id"));
				studentLevel.setName(objStudentLevel.getString("name"));
				studentLevel.setPoint(objStudentLevel.getInt("point"));
				studentLevel.setNumber(objStudentLevel.getInt("number"));
				studentLevel.save();
			}
			
			// Student entries are imported in order. currentStudent is overwritten on each pass,
			// so after the loop it holds the last student in the array; with an empty array it
			// keeps its previous value.
			JSONArray arrStudentData = response.getJSONArray("student_data");
			for (int i = 0; i < arrStudentData.length(); i++) {
				
				// Each entry must have a student object. Student.fromJson supplies the object that
				// this entry's activities, time lines and time tables point to.
				JSONObject objStudentData = arrStudentData.getJSONObject(i);
				JSONObject objStudent = objStudentData.getJSONObject("student");
				Student student = Student.fromJson(objStudent);
				MainActivity.currentStudent = student;
				
				// The per-student arrays are optional and a missing one is skipped, but entries
				// that are present must have every key read with get.
				JSONArray arrStudentHasActivity = objStudentData.optJSONArray("student_has_activity");
				if(arrStudentHasActivity != null){
					for (int k = 0; k < arrStudentHasActivity.length(); k++){
						JSONObject objStudentHasActivity = arrStudentHasActivity.getJSONObject(k);
						StudentHasActivity studentHasActivity = new StudentHasActivity();
						studentHasActivity.setStatus(objStudentHasActivity.getInt("status"));
						studentHasActivity.setCreateTime(objStudentHasActivity.getString("create_time"));
						studentHasActivity.setRemoteId(objStudentHasActivity.getString("id"));
						studentHasActivity.setSyncStatus(Constant.ITEM_SYNCED);
						// Resolves activity_id through hashMapTodoActivity, so the activity must
						// come in the basic_data of the same response, otherwise the map returns
						// null.
						studentHasActivity.setTodoActivity(hashMapTodoActivity.get(objStudentHasActivity.getString("activity_id")));
						studentHasActivity.setTodayDate(objStudentHasActivity.getString("today_date"));
						studentHasActivity.setStudent(student);
						studentHasActivity.save();
						hashMapStudentHasActivity.put(studentHasActivity.getRemoteId(), studentHasActivity);
					}
				}
				
				
				JSONArray arrTomato = objStudentData.optJSONArray("tomato");
				if(arrTomato != null){
					for (int k = 0; k < arrTomato.length(); k++){
						JSONObject objTomato = arrTomato.getJSONObject(k);
						Tomato tomato = new Tomato();
						tomato.setStartTime(objTomato.getString("start_time"));
						tomato.setEndTime(objTomato.getString("end_time"));
						tomato.setRemoteId(objTomato.getString("id"));
						tomato.setSyncStatus(Constant.ITEM_SYNCED);
						// A tomato can link only to a student activity imported earlier in this
						// same response; an unknown student_has_activity_id gives null from the
						// map.
						tomato.setStudentHasActivity(hashMapStudentHasActivity.get(objTomato.getString("student_has_activity_id")));
						tomato.save();
					}
				}
				
				JSONArray arrTimeLine = objStudentData.optJSONArray("time_line");
				if(arrTimeLine != null){
					for (int k = 0; k < arrTimeLine.length(); k++){
						JSONObject objTimeLine = arrTimeLine.getJSONObject(k);
						TimeLine timeLine = new TimeLine();
						// Time lines and time tables attach directly to the student rather than
						// through a map.
						timeLine.setDetail(objTimeLine.getString("detail"));
						timeLine.setTime(objTimeLine.getString("time"));
						timeLine.setType(objTimeLine.getInt("type"));
						timeLine.setRemoteId(objTimeLine.getString("id"));
						timeLine.setSyncStatus(Constant.ITEM_SYNCED);
						timeLine.setStudent(student);
						timeLine.save();
					}
				}
				
				JSONArray arrTimeTable = objStudentData.optJSONArray("time_table");
				if(arrTimeTable != null){
					for (int k = 0; k < arrTimeTable.length(); k++){
						JSONObject objTimeTable = arrTimeTable.getJSONObject(k);
						TimeTable timeTable = new TimeTable();
						timeTable.setTimeLine(objTimeTable.getString("time_line"));
						// time_line_type is optional and defaults to 0; the other fields are
						// required.
						timeTable.setTimeLineType(objTimeTable.optInt("time_line_type"));
						timeTable.setName(objTimeTable.getString("name"));
						timeTable.setRemoteId(objTimeTable.getString("id"));
						timeTable.setIsReserved(objTimeTable.getInt("is_reserved"));
						timeTable.setState(objTimeTable.getInt("state"));
						timeTable.setSyncStatus(Constant.ITEM_SYNCED);
						timeTable.setStudent(student);
						timeTable.save();
					}
				}
				
				JSONArray arrRewardPlan = objStudentData.optJSONArray("reward_plan");
				if(arrRewardPlan != null){
					for (int k = 0; k < arrRewardPlan.length(); k++){
						JSONObject objRewardPlan = arrRewardPlan.getJSONObject(k);
						// RewardPlan.fromJson builds the plan. Unlike the optional arrays above,
						// each plan must carry a redeem array, or the import stops.
						RewardPlan rewardPlan = RewardPlan.fromJson(objRewardPlan);
						JSONArray arrRedeem = objRewardPlan.getJSONArray("redeem");
						for (int l = 0; l < arrRedeem.length(); l++){
							JSONObject objRedeem = arrRedeem.getJSONObject(l);
							Redeem redeem = Redeem.fromJson(objRedeem);
							redeem.setRewardPlan(rewardPlan);
							// Saved after the plan is attached, so the stored redeem links to it.
							redeem.save();
						}
					}
				}
			}
			
			// Read only after all records are saved, and a missing key here still fails the whole
			// import. commit writes the preference synchronously.
			String lastUpdateTime = response.getString("last_update_time");
			MainActivity.settings.edit().putString("last_update_time", lastUpdateTime).commit();
			parseStatus = 0;

		} catch (JSONException e) {
			// Rethrown so that Sugar rolls the whole import back; doInBackground then returns 1.
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Called by SugarTransactionHelper on the background thread, inside the transaction that
	 * doInBackground starts.
	 */
	@Override
	public void manipulateInTransaction() {
		parseResponse(response);
	}
	

}
