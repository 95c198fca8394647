/*
 * Sends the app's account, sync and reference-data requests to a server as JSON POST bodies, then
 * applies the replies to local model records, to static fields in MainActivity and to its
 * preferences. Every method builds a JSONObject, encodes it as a UTF-8 StringEntity and passes it
 * to PromodoroRest.post with a path and an anonymous JsonHttpResponseHandler. The sync methods
 * serialize model records with a shared Gson setup and write server ids back by matching each
 * returned local_id. The account and data-loading methods report to the caller's Handler through
 * integer what codes, with a "message" string in the Bundle on errors. Login and signup fill
 * currentStudent, currentParent and the "is_parent" preference, which getAllData, getStudentData
 * and updatePushInfo read later, so those calls depend on an earlier successful login or signup.
 */
package com.zendedor.promodoro.RestAPI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.Helper.DBHelper;
import com.zendedor.promodoro.R;
import com.zendedor.promodoro.activity.MainActivity;
import com.zendedor.promodoro.model.ActivityCategory;
import com.zendedor.promodoro.model.ActivitySubCategory;
import com.zendedor.promodoro.model.City;
import com.zendedor.promodoro.model.District;
import com.zendedor.promodoro.model.Grade;
import com.zendedor.promodoro.model.GradeHasActivitySubCategory;
import com.zendedor.promodoro.model.GradeLevel;
import com.zendedor.promodoro.model.GsonExclusionStrategy;
import com.zendedor.promodoro.model.Parent;
import com.zendedor.promodoro.model.Province;
import com.zendedor.promodoro.model.Student;
import com.zendedor.promodoro.model.StudentHasActivity;
import com.zendedor.promodoro.model.TimeLine;
import com.zendedor.promodoro.model.TodoActivity;
import com.zendedor.promodoro.model.Tomato;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromodoroRestClient {
	/**
	 * Log tag for every callback in this class, taken from the class's simple name.
	 */
	private static String TAG = PromodoroRestClient.class.getSimpleName();
	
	/**
	 * Serializes the given student and posts it to /client/update_student_info. On success the
	 * reply's data and status objects are parsed after the log line, and any JSONException is
	 * swallowed, so no local record changes here. As a synchronized static method it shares the
	 * class lock with the other synchronized methods, so their request building never overlaps;
	 * the login, signup and SMS methods take no lock.
	 */
	@Deprecated
	public synchronized static void updateStudentInfo(final Context context, Student student){
		RequestParams jsonUpdateReq = new RequestParams();			
		jsonUpdateReq.put("device_type", "android");		
		try {
			// Only fields marked @Expose are written, and GsonExclusionStrategy can drop more.
			// Names become lower case with underscores, so a field named remoteId would be sent as
			// remote_id. The same builder steps are repeated in syncTimeLine, deleteTask, syncTask
			// and syncAll.
			GsonBuilder builder = new GsonBuilder();
			builder.setPrettyPrinting();
			builder.excludeFieldsWithoutExposeAnnotation();
			builder.setExclusionStrategies(new GsonExclusionStrategy());
	        builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
	        Gson gson = builder.create();			
			// Parsing the pretty-printed Gson output back into a JSONObject drops the indentation
			// when toString runs. It also gives an object that keys can be added to or removed
			// from, as syncTask does. A null student serializes to the text null, which JSONObject
			// rejects; the empty catch then ends the method with no request sent.
			JSONObject jsonStudent = new JSONObject(gson.toJson(student));
						
			String jsonString = jsonStudent.toString();
			// Encodes the JSON text as UTF-8 bytes; every request body in this class is built the
			// same way.
			HttpEntity jsonEntity = new StringEntity(jsonString,"UTF-8");			
			((StringEntity) jsonEntity).setContentEncoding (new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));

			// Failures are passed to the library's default onFailure handling only, so the caller
			// learns nothing about the outcome.
			PromodoroRest.post(context, "/client/update_student_info", jsonEntity, "application/json", new JsonHttpResponseHandler(){    			
	    		@Override	
	    	
	    	    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	    			try {
	    				Log.d(TAG, "success on registration response:" + response.toString());
	    				JSONObject data = response.getJSONObject("data");    				
	    				JSONObject status = response.getJSONObject("status");
	    				
	    			}
	    			catch (JSONException e) {
	    				
	    			}	    			
	    		}
	    		@Override
	    		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	    			super.onFailure(statusCode, headers, throwable, errorResponse);
	    		}
	    		@Override
	    	    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
	    			super.onFailure(statusCode, headers, response, throwable);
	    		}
	    		
			});
			
		}catch(Exception ex){
		}			
	}
	/**
	 * send the time line to the server
	 * @param context
	 * @param timeLine
	 */
	@Deprecated
	public synchronized static void syncTimeLine(final Context context, TimeLine timeLine){
		RequestParams jsonSignupReq = new RequestParams();			
		jsonSignupReq.put("device_type", "android");		
		try {
			GsonBuilder builder = new GsonBuilder();
			builder.setPrettyPrinting();
			builder.excludeFieldsWithoutExposeAnnotation();
			builder.setExclusionStrategies(new GsonExclusionStrategy());
	        builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
	        Gson gson = builder.create();			
			JSONObject jsonSyncData = new JSONObject();
			
			// The single record is wrapped in a list so that Gson emits a JSON array under
			// time_line; the reply is also read as a time_line array with one entry per stored
			// record.
			List<TimeLine> timeLineList = new ArrayList<TimeLine>();
			timeLineList.add(timeLine);
			
			JSONArray arrTimeLine = new JSONArray(gson.toJson(timeLineList));							
			jsonSyncData.put("time_line", arrTimeLine);			
			// student_id comes from the static currentStudent, so this needs an earlier login or
			// signup. If currentStudent is null, the NullPointerException lands in the empty catch
			// and no request is made.
			jsonSyncData.put("student_id", MainActivity.currentStudent.getRemoteId());
			
			String jsonString = jsonSyncData.toString();
			HttpEntity jsonEntity = new StringEntity(jsonString,"UTF-8");			
			((StringEntity) jsonEntity).setContentEncoding (new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
						
			PromodoroRest.post(context, "/client/sync_time_line", jsonEntity, "application/json", new JsonHttpResponseHandler(){    			
	    		@Override	
	    	
	    	    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	    			try {
	    				Log.d(TAG, "success on sync_time_line:" + response.toString());	    				
	    				JSONObject status = response.getJSONObject("status");
	    				int code = status.getInt("code");
	    				// Ids are applied only when the status code equals Constant.STATUS_OK; any
	    				// other code leaves the local rows without remote ids.
	    				if (code == Constant.STATUS_OK){
	    					JSONArray arrTimeLine = response.getJSONObject("data").getJSONArray("time_line");
	    					for (int i = 0; i < arrTimeLine.length(); i++){
	    						JSONObject temp = arrTimeLine.getJSONObject(i);
	    						// Each returned entry names its local row by local_id. For
	    						// example, {"local_id":12,"id":"r7"} loads row 12 and stores "r7"
	    						// as its remote id. An entry whose row no longer exists is
	    						// skipped.
	    						TimeLine timeLine = TimeLine.findById(TimeLine.class, temp.getLong("local_id"));
	    						if (timeLine != null){
	    							timeLine.setRemoteId(temp.getString("id"));
		    						timeLine.save();
	    						}
	    					}	    					
	    				}
	    			}
	    			catch (JSONException e) {
	    				
	    			}	    			
	    		}
	    		@Override
	    		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	    			super.onFailure(statusCode, headers, throwable, errorResponse);
	    		}
	    		@Override
	    	    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
	    			super.onFailure(statusCode, headers, response, throwable);
	    		}
	    		
			});
			
		}catch(Exception ex){
		}			
	}
	/**
	 * login with a student account
	 */
	@Deprecated
	public static void studentLogin(final Context context, final Handler handler, String phone, String password){
		Log.d(TAG,"student Login");
		try {
			// The body carries the phone, the password and is_parent=false. parentLogin posts the
			// same fields to the same path and differs only in that flag. Exceptions raised while
			// building this request are caught silently, so the Handler then gets no message.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("device_type", "android");
			jsonObject.put("phone", phone);
			jsonObject.put("password", password);
			jsonObject.put("is_parent", false);
			
			
			String jsonString = jsonObject.toString();
			HttpEntity jsonEntity = new StringEntity(jsonString,"UTF-8");
			((StringEntity) jsonEntity).setContentEncoding (new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));

			PromodoroRest.post(context, "/client/login", jsonEntity, "application/json", new JsonHttpResponseHandler(){    			
	    		@Override	    	    
	    	    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	    			try {
	    				Log.d(TAG,"login response sucess:"+ response);
	    				// The status code is read first. A reply without status.code throws
	    				// JSONException, and the catch below reports system_error with what 5.
	    				int status = response.getJSONObject("status").getInt("code");
	    				if (status == Constant.STATUS_OK) {
	    					//clean the local database before storing the logged-in account's data
	    					DBHelper.cleanDBAll();
	    					
	    					//insert new data to database
	    					JSONObject data = response.getJSONObject("data");    					
	    					// Parents arrive as an array and the student as a single object. Both
	    					// keys are required, so a reply missing either throws after the local
	    					// database has already been cleared.
	    					JSONArray jsonArrayParent = data.getJSONArray("parent");
	    					JSONObject objStudent = data.getJSONObject("student");
	    					for (int i = 0; i < jsonArrayParent.length(); i++){
	    						JSONObject objParent = jsonArrayParent.getJSONObject(i);
	    						Parent.fromJson(objParent);
	    					}
	    					
	    					Student student = Student.fromJson(objStudent);
	    					// Success is signalled with what 4, before currentStudent and the
	    					// preferences are written. If the Handler runs on the same thread as
	    					// this callback, it only handles the message after onSuccess returns,
	    					// and by then these fields are set.
	    					handler.sendEmptyMessage(4);
	    					Log.d(TAG,"store student id in preferrence");
	    					MainActivity.currentStudent = student;
	    					// Each setting is written with its own synchronous commit. The
	    					// is_parent=false written next is what getAllData, getStudentData and
	    					// updatePushInfo read to decide whether to send parent_id.
	    					MainActivity.settings.edit().putString("student", student.getRemoteId()).commit();
	    					MainActivity.settings.edit().putBoolean("is_parent", false).commit();    					
	    				}else{
	    					// A non-OK status forwards the server's own status.message in the
	    					// Bundle under "message", with what 5.
	    					Message message = new Message();
	    					message.what = 5;
	    					Bundle b = new Bundle();
	    					
	    					b.putString("message", response.getJSONObject("status").getString("message"));
	    					message.setData(b);
	    					handler.sendMessage(message);
	    				}
	    			}
	    			catch (JSONException e) {
	    				// A malformed reply gets the localized R.string.system_error text instead,
	    				// with the same what 5 as a rejected login.
	    				Message message = new Message();
    					message.what = 5;
    					Bundle b = new Bundle();
    					
    					b.putString("message", context.getResources().getString(R.string.system_error));
    					message.setData(b);
    					handler.sendMessage(message);
	    			}
	    		}
	    		@Override
	    		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	    			super.onFailure(statusCode, headers, throwable, errorResponse);
	    			// Both failure overloads, the one for JSON error bodies and the one for
	    			// plain-text bodies, send the same system_error message with what 5. The
	    			// Handler therefore sees no difference between a network failure and a server
	    			// error page.
	    			Message message = new Message();
					message.what = 5;
					Bundle b = new Bundle();
					
					b.putString("message", context.getResources().getString(R.string.system_error));
					message.setData(b);
					handler.sendMessage(message);
	    		}
	    		@Override
	    	    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {	    			
    				Message message = new Message();
    				message.what = 5;
    				Bundle b = new Bundle();
    				
    				b.putString("message", context.getResources().getString(R.string.system_error));
    				message.setData(b);
    				handler.sendMessage(message);
	    		}
	    		
			});
		}catch(Exception ex){
			
		}		
	}
	/**
	 * login with a parent account
	 */
	@Deprecated
	public static void parentLogin(final Context context, final Handler handler, String phone, String password){
		Log.d(TAG,"parent Login");
		try {
			// The body is the same as in studentLogin but with is_parent=true. Here, unlike in
			// studentLogin, an exception while building the request is reported to the Handler
			// with what 1 by the final catch.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("device_type", "android");
			jsonObject.put("phone", phone);
			jsonObject.put("password", password);
			jsonObject.put("is_parent", true);
			
			
			String jsonString = jsonObject.toString();
			HttpEntity jsonEntity = new StringEntity(jsonString,"UTF-8");
			((StringEntity) jsonEntity).setContentEncoding (new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));

			PromodoroRest.post(context, "/client/login", jsonEntity, "application/json", new JsonHttpResponseHandler(){    			
	    		@Override	    	    
	    	    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	    			try {
	    				Log.d(TAG,"login response sucess:"+ response);
	    				int status = response.getJSONObject("status").getInt("code");
	    				if (status == Constant.STATUS_OK) {
	    					// As in studentLogin, the database is cleared before the reply's
	    					// records are converted. A reply missing the student array or the
	    					// parent object therefore leaves the tables cleared with nothing
	    					// stored, and the Handler gets what 1.
	    					DBHelper.cleanDBAll();
	    					
	    					//insert new data to database	    					
	    					JSONObject data = response.getJSONObject("data");
	    					JSONArray jsonArrayStudent = data.getJSONArray("student");
	    					JSONObject objParent = data.getJSONObject("parent");
	    					Parent parent = Parent.fromJson(objParent);
	    					Student student = null;
	    					
	    					//the last student in the list becomes the current student
	    					for (int i = 0; i < jsonArrayStudent.length(); i++){
	    						JSONObject objStudent = jsonArrayStudent.getJSONObject(i);
	    						// With students [A, B, C], the loop converts all three and student
	    						// ends as C. With an empty array, student stays null.
	    						student = Student.fromJson(objStudent);
	    					}
	    					// Here what 0 signals success, while studentLogin uses 4 for the same
	    					// outcome, so each screen's Handler must match the method it calls.
	    					handler.sendEmptyMessage(0);
	    					Log.d(TAG,"store student id in preferrence");
	    					MainActivity.currentParent = parent;
	    					MainActivity.currentStudent = student;
	    					// With no students, the "student" preference is removed so that an
	    					// earlier account's id does not remain, and currentStudent is left
	    					// null.
	    					if (student != null) {
		    					MainActivity.settings.edit().putString("student", student.getRemoteId()).commit();
	    					} else {
		    					MainActivity.settings.edit().remove("student").commit();
	    					}
	    					MainActivity.settings.edit().putString("parent", parent.getRemoteId()).commit();
	    					MainActivity.settings.edit().putBoolean("is_parent", true).commit();
	    				}else{
	    					Message message = new Message();
	    					// Rejected replies and malformed replies both use what 1; the first
	    					// carries status.message and the second carries system_error.
	    					message.what = 1;
	    					Bundle b = new Bundle();
	    					b.putString("message", response.getJSONObject("status").getString("message"));
	    					message.setData(b);
	    					handler.sendMessage(message);
	    				}
	    			}
	    			catch (JSONException e) {
	    				Message message = new Message();
    					message.what = 1;
    					Bundle b = new Bundle();
    					
    					b.putString("message", context.getResources().getString(R.string.system_error));
    					message.setData(b);
    					handler.sendMessage(message);
	    			}
	    		}
	    		@Override
	    		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	    			super.onFailure(statusCode, headers, throwable, errorResponse);
	    			Message message = new Message();
					message.what = 1;
					Bundle b = new Bundle();
					b.putString("message", context.getResources().getString(R.string.system_error));
					message.setData(b);
					handler.sendMessage(message);
	    		}
	    		@Override
	    	    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {	    			
					Message message = new Message();
					message.what = 1;
					Bundle b = new Bundle();
					b.putString("message", context.getResources().getString(R.string.system_error));
					message.setData(b);
					handler.sendMessage(message);
	    		}
	    		
			});
		}catch(Exception ex){
			// Errors raised before the post, such as a failed JSON put, are reported the same way
			// as a malformed reply.
			Message message = new Message();
			message.what = 1;
			Bundle b = new Bundle();
			b.putString("message", context.getResources().getString(R.string.system_error));
			message.setData(b);
			handler.sendMessage(message);
		}		
	}
	/**
	 * register a student account with the sms code
	 * @param context
	 * @param phone
	 */
	@Deprecated
	public static void studentSignUp(final Context context, final Handler handler, String phone, String smsCode){
		Log.d(TAG,"Signup");
		try{
			// Registration sends the sms_code field in place of a password, with is_parent=false;
			// parentSignUp posts the same shape with true.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("device_type", "android");
			jsonObject.put("phone", phone);
			jsonObject.put("sms_code", smsCode);
			jsonObject.put("is_parent", false);			
			
			String jsonString = jsonObject.toString();
			HttpEntity jsonEntity = new StringEntity(jsonString,"UTF-8");			
			((StringEntity) jsonEntity).setContentEncoding (new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));

			PromodoroRest.post(context, "/client/registration", jsonEntity, "application/json", new JsonHttpResponseHandler(){    			
	    		@Override	    
	    	    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	    			try {
	    				Log.d(TAG, "success on registration response:" + response);
	    				int status = response.getJSONObject("status").getInt("code");
	    				if (status == Constant.STATUS_OK ) {
	    					// Unlike the login methods, registration stores the returned records
	    					// without clearing the local database first.
	    					JSONObject data = response.getJSONObject("data");
	    					
	    					// The student object is required and the parent object is optional.
	    					// optJSONObject returns null when "parent" is absent or is not an
	    					// object, and in that case only the student is converted.
	    					JSONObject objStudent = data.getJSONObject("student");
	    					Student student = Student.fromJson(objStudent);
	    					JSONObject objParent = data.optJSONObject("parent");
	    					if (objParent != null) {
	    						Parent parent = Parent.fromJson(objParent);	    					
	    					}
	    					// Success uses what 0. As in the login methods, currentStudent and the
	    					// settings are written after the message is queued.
	    					handler.sendEmptyMessage(0);
	    					MainActivity.currentStudent = student;
	    					MainActivity.settings.edit().putString("student", student.getRemoteId()).commit();
	    					MainActivity.settings.edit().putBoolean("is_parent", false).commit();
	    				}else{
	    					Message message = new Message();
	    					message.what = 1;
	    					Bundle b = new Bundle();
	    					
	    					b.putString("message", response.getJSONObject("status").getString("message"));
	    					message.setData(b);
	    					handler.sendMessage(message);
	    				}
	    			}
	    			catch (JSONException e) {
	    				Message message = new Message();
    					message.what = 1;
    					Bundle b = new Bundle();
    					
    					b.putString("message", context.getResources().getString(R.string.system_error));
    					message.setData(b);
    					handler.sendMessage(message);
	    			}
	    		}
	    		@Override
	    		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	    			super.onFailure(statusCode, headers, throwable, errorResponse);
	    			Message message = new Message();
					message.what = 1;
					Bundle b = new Bundle();
					
					b.putString("message", context.getResources().getString(R.string.system_error));
					message.setData(b);
					handler.sendMessage(message);
	    		}
	    		@Override
	    	    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {	    			
    				Message message = new Message();
    				message.what = 1;
    				Bundle b = new Bundle();
    				
    				b.putString("message", context.getResources().getString(R.string.system_error));
    				message.setData(b);
    				handler.sendMessage(message);
	    		}
	    		
			});
			
		}catch(Exception ex){
			// An exception while building this request reports system_error with what 5.
			Message message = new Message();
			message.what = 5;
			Bundle b = new Bundle();
			
			b.putString("message", context.getResources().getString(R.string.system_error));
			message.setData(b);
			handler.sendMessage(message);
		}		
	}
	/**
	 * register a parent account with the sms code
	 * @param context
	 * @param phone
	 */
	@Deprecated
	public static void parentSignUp(final Context context, final Handler handler, String phone, String smsCode){
		Log.d(TAG,"Signup");
		try{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("device_type", "android");
			jsonObject.put("phone", phone);
			jsonObject.put("sms_code", smsCode);
			jsonObject.put("is_parent", true);			
			
			String jsonString = jsonObject.toString();
			HttpEntity jsonEntity = new StringEntity(jsonString,"UTF-8");			
			((StringEntity) jsonEntity).setContentEncoding (new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));

			PromodoroRest.post(context, "/client/registration", jsonEntity, "application/json", new JsonHttpResponseHandler(){    			
	    		@Override	    
	    	    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	    			try {
	    				Log.d(TAG, "success on registration response:" + response);
	    				int status = response.getJSONObject("status").getInt("code");
	    				if ((status == Constant.STATUS_OK) ) {
	    					JSONObject data = response.getJSONObject("data");
	    					// This mirrors studentSignUp with the roles swapped: the parent is
	    					// required and the student is optional.
	    					JSONObject objParent = data.getJSONObject("parent");
	    					Parent parent = Parent.fromJson(objParent);				
	    					
	    					JSONObject objStudent = data.optJSONObject("student");
	    					
	    					if (objStudent != null) {
	    						Student student = Student.fromJson(objStudent);
	    						// currentStudent is only replaced when a student object came back;
	    						// otherwise it keeps whatever value it held before this call.
	    						MainActivity.currentStudent = student;
	    					}
	    					handler.sendEmptyMessage(0);
	    					MainActivity.currentParent = parent;
	    					// Only the "parent" and "is_parent" preferences are written here, even
	    					// when a student was returned.
	    					MainActivity.settings.edit().putString("parent", parent.getRemoteId()).commit();
	    					MainActivity.settings.edit().putBoolean("is_parent", true).commit();
	    				}else{
	    					Message message = new Message();
	    					message.what = 1;
	    					Bundle b = new Bundle();
	    					
	    					b.putString("message", response.getJSONObject("status").getString("message"));
	    					message.setData(b);
	    					handler.sendMessage(message);
	    				}
	    			}
	    			catch (JSONException e) {
	    				Message message = new Message();
    					message.what = 1;
    					Bundle b = new Bundle();
    					
    					b.putString("message", context.getResources().getString(R.string.system_error));
    					message.setData(b);
    					handler.sendMessage(message);
	    			}
	    		}
	    		@Override
	    		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	    			super.onFailure(statusCode, headers, throwable, errorResponse);	    			
	    			Message message = new Message();
					message.what = 1;
					Bundle b = new Bundle();
					
					b.putString("message", context.getResources().getString(R.string.system_error));
					message.setData(b);
					handler.sendMessage(message);
	    		}
	    		@Override
	    	    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {	    			
					Message message = new Message();
					message.what = 1;
					Bundle b = new Bundle();
					
					b.putString("message", context.getResources().getString(R.string.system_error));
					message.setData(b);
					handler.sendMessage(message);
	    		}
	    		
			});
			
		}catch(Exception ex){
			Message message = new Message();
			message.what = 1;
			Bundle b = new Bundle();
			
			b.putString("message", context.getResources().getString(R.string.system_error));
			message.setData(b);
			handler.sendMessage(message);
		}		
	}
	
	/**
	 * get the register sms code from server
	 * @param context
	 * @param phone
	 */
	@Deprecated
	public static void requestSmsCode(final Context context, final Handler handler, String phone){
		try{
			JSONObject jsonRequestSMS = new JSONObject();
			// The body holds only the phone number, with no device_type or is_parent field.
			jsonRequestSMS.put("phone", phone);
			String jsonString = jsonRequestSMS.toString();
			HttpEntity jsonEntity = new StringEntity(jsonString,"UTF-8");
			((StringEntity) jsonEntity).setContentEncoding (new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));

			PromodoroRest.post(context, "/client/request_sms", jsonEntity, "application/json", new JsonHttpResponseHandler(){    			
	    		@Override	    
	    	    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	    			Log.d(TAG, "success on request sms response:" + response);
	    			try {
	    				int status = response.getJSONObject("status").getInt("code");
	    				// An OK status yields the empty message what 2. A server rejection, a
	    				// malformed reply, an HTTP failure or a build error each yields what 3
	    				// with a "message" string.
	    				if (status == Constant.STATUS_OK) {
	    					handler.sendEmptyMessage(2);
	    				}else{
	    					Message message = new Message();
	    					message.what = 3;
	    					Bundle b = new Bundle();
	    					
	    					b.putString("message", response.getJSONObject("status").getString("message"));
	    					message.setData(b);
	    					handler.sendMessage(message);
	    				}			
	    			}
	    			catch (JSONException e) {
	    				e.printStackTrace();
	    				Message message = new Message();
    					message.what = 3;
    					Bundle b = new Bundle();
    					
    					b.putString("message", context.getResources().getString(R.string.system_error));
    					message.setData(b);
    					handler.sendMessage(message);
	    			}	    			
	    		}
	    		@Override
	    		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	    			super.onFailure(statusCode, headers, throwable, errorResponse);
	    			Message message = new Message();
					message.what = 3;
					Bundle b = new Bundle();
					
					b.putString("message", context.getResources().getString(R.string.system_error));
					message.setData(b);
					handler.sendMessage(message);
	    		}
	    		@Override
	    	    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {	    			
					Message message = new Message();
					message.what = 3;
					Bundle b = new Bundle();
					
					b.putString("message", context.getResources().getString(R.string.system_error));
					message.setData(b);
					handler.sendMessage(message);
	    		}
	    		
			});
			
		}catch(Exception ex){
			ex.printStackTrace();
			Message message = new Message();
			message.what = 3;
			Bundle b = new Bundle();			
			b.putString("message", context.getResources().getString(R.string.system_error));
			message.setData(b);
			handler.sendMessage(message);			
		}
		
	}
	
	/**
	 * Posts one StudentHasActivity to /client/delete_task and, on an OK reply, marks it synced
	 * with the returned id. This method saves the local row and never deletes it.
	 */
	@Deprecated
	public synchronized static void deleteTask(final Context context, final StudentHasActivity studentHasActivity){
		RequestParams params = new RequestParams();			
		params.put("device_type", "android");		
		try {			
			GsonBuilder builder = new GsonBuilder();
			builder.setPrettyPrinting();
			builder.excludeFieldsWithoutExposeAnnotation();
			builder.setExclusionStrategies(new GsonExclusionStrategy());
	        builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
	        Gson gson = builder.create();
			
			// The record is marked ITEM_NOT_SYNCED and saved before the request. If the post fails
			// or the reply is not OK, it stays in that state, and syncAll, which selects rows with
			// that status, sends it again.
			studentHasActivity.setSyncStatus(Constant.ITEM_NOT_SYNCED);
			studentHasActivity.save();
			// The serialized record itself is the whole body; unlike in syncTask, no keys are
			// added or removed.
			JSONObject jsonStudentHasActivity = new JSONObject(gson.toJson(studentHasActivity));
			
			String jsonString = jsonStudentHasActivity.toString();
			HttpEntity jsonEntity = new StringEntity(jsonString,"UTF-8");			
			((StringEntity) jsonEntity).setContentEncoding (new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
			
			PromodoroRest.post(context, "/client/delete_task", jsonEntity, "application/json", new JsonHttpResponseHandler(){    			
	    		@Override	    	
	    	    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	    			try {
	    				Log.d(TAG, "success on delete student activity response:" + response.toString());
	    				// data is read before status, so a reply without data throws even when it
	    				// carries an error status, and the record then stays unsynced.
	    				JSONObject data = response.getJSONObject("data");
	    				JSONObject status = response.getJSONObject("status");
	    				int code = status.getInt("code");
	    				if (code == Constant.STATUS_OK){	    					
	    					// On an OK reply, the id in data replaces the local remote id and the
	    					// record is marked ITEM_SYNCED, both in a single save.
	    					String remoteId = data.getString("id");
	    					studentHasActivity.setSyncStatus(Constant.ITEM_SYNCED);
	    					studentHasActivity.setRemoteId(remoteId);
	    					studentHasActivity.save();
	    				}
	    			}
	    			catch (JSONException e) {
	    				
	    			}	    			
	    		}
	    		@Override
	    		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	    			super.onFailure(statusCode, headers, throwable, errorResponse);
	    		}
	    		@Override
	    	    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
	    			super.onFailure(statusCode, headers, response, throwable);	    			
	    		}
			});
		}catch(Exception ex){
		}	
	}
	
	@Deprecated
	public synchronized static void syncTask(final Context context, final StudentHasActivity studentHasActivity){
		RequestParams params = new RequestParams();			
		params.put("device_type", "android");		
		try {			
			GsonBuilder builder = new GsonBuilder();
			builder.setPrettyPrinting();
			builder.excludeFieldsWithoutExposeAnnotation();
			builder.setExclusionStrategies(new GsonExclusionStrategy());
	        builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
	        Gson gson = builder.create();
			
			// The record is marked unsynced before sending, as in deleteTask, so a failed post
			// leaves it for syncAll.
			studentHasActivity.setSyncStatus(Constant.ITEM_NOT_SYNCED);
			studentHasActivity.save();
			JSONObject jsonStudentHasActivity = new JSONObject(gson.toJson(studentHasActivity));
			// The serialized nested student object is replaced by a flat student_id string taken
			// from its "id" key. If Gson omitted the student, getJSONObject throws and the catch
			// below drops the whole request.
			jsonStudentHasActivity.put("student_id", jsonStudentHasActivity.getJSONObject("student").getString("id"));
			jsonStudentHasActivity.remove("student");
			
			// Tomatoes are matched by the student_has_activity column holding this record's local
			// id and by unsynced status. The query arguments are passed as strings.
			List<Tomato> tomatoList = Tomato.find(Tomato.class, 
					"student_has_activity = ? and sync_status = ? ", 
					Long.toString(studentHasActivity.getId()), String.valueOf(Constant.ITEM_NOT_SYNCED));

			JSONArray arrTomato = new JSONArray(gson.toJson(tomatoList));
			// The request sends tomatoes under the key "tomatos", while the reply's list is read
			// under "tomato".
			jsonStudentHasActivity.put("tomatos", arrTomato);			
			String jsonString = jsonStudentHasActivity.toString();
			HttpEntity jsonEntity = new StringEntity(jsonString,"UTF-8");			
			((StringEntity) jsonEntity).setContentEncoding (new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
			
			PromodoroRest.post(context, "/client/sync_task", jsonEntity, "application/json", new JsonHttpResponseHandler(){    			
	    		@Override	    	
	    	    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	    			try {
	    				Log.d(TAG, "success on registration response:" + response.toString());
	    				JSONObject data = response.getJSONObject("data");
	    				JSONObject status = response.getJSONObject("status");
	    				int code = status.getInt("code");
	    				if (code == Constant.STATUS_OK){
	    					String remoteId = data.getString("id"); 
	    					studentHasActivity.setRemoteId(remoteId);
	    					studentHasActivity.setSyncStatus(Constant.ITEM_SYNCED);
	    					studentHasActivity.save();
	    					// The activity's remote id is filled only while it is still null, so
	    					// an id assigned earlier is never overwritten by activity_id.
	    					TodoActivity todoActivity = studentHasActivity.getTodoActivity();
	    					if (todoActivity.getRemoteId() == null){
	    						todoActivity.setRemoteId(data.getString("activity_id"));
	    						todoActivity.save();
	    					}
	    					// Each returned tomato is looked up by local_id and marked synced with
	    					// its server id. A tomato the reply omits stays unsynced and is picked
	    					// up again by the next syncTask for the same record.
	    					JSONArray arrTomato = data.optJSONArray("tomato");
	    					if (arrTomato != null){
	    						for(int i = 0; i < arrTomato.length(); i++){
	    							JSONObject objTomato = arrTomato.getJSONObject(i);
	    							Tomato tomato = Tomato.findById(Tomato.class, objTomato.getLong("local_id"));
	    							tomato.setRemoteId(objTomato.getString("id"));
	    							tomato.setSyncStatus(Constant.ITEM_SYNCED);
	    							tomato.save();
	    						}
	    					}
	    				}
	    			}
	    			catch (JSONException e) {
	    				
	    			}	    			
	    		}
	    		@Override
	    		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	    			super.onFailure(statusCode, headers, throwable, errorResponse);
	    		}
	    		@Override
	    	    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
	    			super.onFailure(statusCode, headers, response, throwable);	    			
	    		}
			});
		}catch(Exception ex){
		}	
	}
	/**
	 * sync all the unsynced data to the server
	 * @param context
	 */
	@Deprecated
	public synchronized static void syncAll(final Context context){
		try {
			GsonBuilder builder = new GsonBuilder();
			builder.setPrettyPrinting();
			builder.excludeFieldsWithoutExposeAnnotation();
			builder.setExclusionStrategies(new GsonExclusionStrategy());
	        builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
	        Gson gson = builder.create();
			JSONObject jsonSyncData = new JSONObject();
			
			// Collects every StudentHasActivity still marked ITEM_NOT_SYNCED into one
			// student_has_activity array. With no such rows, the request still goes out with an
			// empty array.
			JSONArray arrActivity = new JSONArray();
			//activity			
			List<StudentHasActivity> studentHasActivityList = StudentHasActivity.find(StudentHasActivity.class, "sync_status = ?", String.valueOf(Constant.ITEM_NOT_SYNCED));
			for (StudentHasActivity studentHasActivity: studentHasActivityList) {				
				// Unlike in syncTask, the nested student object is kept as serialized rather than
				// replaced by student_id.
				JSONObject jsonStudentHasActivity = new JSONObject(gson.toJson(studentHasActivity));
				
				// Tomatoes here are selected by a remote_id column equal to the text 'null', not
				// by sync_status as in syncTask. A tomato that has a remote id but is still marked
				// unsynced is therefore not included by this method.
				List<Tomato> tomatoList = Tomato.find(Tomato.class, "remote_id = 'null' and student_has_activity = ?", 
						Long.toString(studentHasActivity.getId()));								
				JSONArray arrTomato = new JSONArray(gson.toJson(tomatoList));
				jsonStudentHasActivity.put("tomatos", arrTomato);				
				arrActivity.put(jsonStudentHasActivity);								
			}			
			jsonSyncData.put("student_has_activity", arrActivity);
			
			String jsonString = jsonSyncData.toString();
			HttpEntity jsonEntity = new StringEntity(jsonString,"UTF-8");			
			((StringEntity) jsonEntity).setContentEncoding (new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
						
			PromodoroRest.post(context, "/client/sync_all", jsonEntity, "application/json", new JsonHttpResponseHandler(){    			
	    		@Override	
	    	
	    	    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	    			try {
	    				Log.d(TAG, "success on sync all data response:" + response.toString());	    				
	    				JSONObject data = response.getJSONObject("data");
	    				JSONObject status = response.getJSONObject("status");
	    				int code = status.getInt("code");
	    				if (code == Constant.STATUS_OK) {
	    					// Both reply arrays are optional. Each entry's local_id selects the
	    					// row that receives the server id; activities are also marked
	    					// ITEM_SYNCED, while timelines only get the id.
	    					JSONArray arrStudentHasActivity = data.optJSONArray("student_has_activity");
	    					if (arrStudentHasActivity != null) {
	    						for (int i = 0 ; i < arrStudentHasActivity.length(); i++){
		    						JSONObject objStudentHasActivity = arrStudentHasActivity.getJSONObject(i);
		    						StudentHasActivity studentHasActivity = StudentHasActivity.findById(
		    								StudentHasActivity.class, objStudentHasActivity.getLong("local_id"));
		    						studentHasActivity.setRemoteId(objStudentHasActivity.getString("id"));
		    						studentHasActivity.setSyncStatus(Constant.ITEM_SYNCED);
		    						studentHasActivity.save();
		    					}
	    					}
	    					
	    					// time_line ids are applied from the reply even though this request
	    					// sends no time_line array.
	    					JSONArray arrTimeLine = data.optJSONArray("time_line");
	    					if (arrTimeLine != null) {
	    						for (int i = 0; i < arrTimeLine.length(); i++){
		    						JSONObject temp = arrTimeLine.getJSONObject(i);
		    						TimeLine timeLine = TimeLine.findById(TimeLine.class, temp.getLong("local_id"));
		    						timeLine.setRemoteId(temp.getString("id"));
		    						timeLine.save();	    						
		    					}	    					
	    					}	    					
	    				}
	    			}
	    			catch (JSONException e) {
	    				
	    			}	    			
	    		}
	    		@Override
	    		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	    			super.onFailure(statusCode, headers, throwable, errorResponse);
	    		}
	    		@Override
	    	    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
	    			super.onFailure(statusCode, headers, response, throwable);	    			
	    		}
	    		
			});
			
		}catch(Exception ex){
		}		
	}
	
	/**
	 * check the apk is the newest version or not
	 * @param context
	 * @param handler
	 */
	@Deprecated
	public synchronized static void checkApkVersion(final Context context, final Handler handler){
		try{
			JSONObject jsonRequestSMS = new JSONObject();
			// The number 53 is sent with MainActivity.PRODUCT_ID and is also the threshold in
			// onSuccess, so both uses must change together.
			jsonRequestSMS.put("version", 53);
			jsonRequestSMS.put("product_id", MainActivity.PRODUCT_ID);
			String jsonString = jsonRequestSMS.toString();
			HttpEntity jsonEntity = new StringEntity(jsonString,"UTF-8");
			((StringEntity) jsonEntity).setContentEncoding (new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));

			PromodoroRest.post(context, "/client/version", jsonEntity, "application/json", new JsonHttpResponseHandler(){    			
	    		@Override	    	    
	    	    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	    			Log.d(TAG, "success on check apk version:" + response);	    			
	    			try {		    			
	    				int status = response.getJSONObject("status").getInt("code");
		    			// An update is offered only for an OK status with a strictly greater
		    			// version, read from the top level of the reply. A reply of 54 sends what
		    			// 0 with version, version_name (taken from "name") and url. A reply of 53
		    			// or lower, a non-OK status or any error sends the empty what 6.
		    			if ((status == Constant.STATUS_OK) && (response.getInt("version") > 53 )){
		    				String newApkUrl = response.getString("url");
		    				Message message = new Message();
	    					Bundle bundle = new Bundle();
	    					bundle.putInt("version", response.getInt("version"));
	    					bundle.putString("version_name", response.getString("name"));
	    					bundle.putString("url", newApkUrl);
	    					message.setData(bundle);
	    					message.what = 0;
	    					handler.sendMessage(message);
		    			}else{
		    				handler.sendEmptyMessage(6);
		    			}
	    			} catch (JSONException e) {
	    				e.printStackTrace();
	    				handler.sendEmptyMessage(6);
	    			}
	    		}
	    		@Override
	    		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	    			super.onFailure(statusCode, headers, throwable, errorResponse);
	    			handler.sendEmptyMessage(6);
	    		}
	    		@Override
	    	    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
	    			Log.e(TAG, "update failed");
	    			handler.sendEmptyMessage(6);	    			
	    		}	    		
			});			
		}catch(Exception ex){
			ex.printStackTrace();
			handler.sendEmptyMessage(6);
		}
	}
	/**
	 * get all the data from the server to the local database
	 * @param context
	 * @param handler
	 */
	@Deprecated
	public synchronized static void getAllData(final Context context, final Handler handler){
		try{
			JSONObject jsonObject = new JSONObject();
			// is_parent decides which id is sent, so the matching static, currentParent or
			// currentStudent, must be set. If it is null, the NullPointerException is caught and
			// the Handler gets what 7.
			boolean is_parent = MainActivity.settings.getBoolean("is_parent", false);
			jsonObject.put("is_parent", is_parent);
			if (is_parent) {
				jsonObject.put("parent_id", MainActivity.currentParent.getRemoteId());
			} else {
				jsonObject.put("student_id", MainActivity.currentStudent.getRemoteId());
			}
			// A fixed earliest timestamp is sent here instead of the stored last_update_time that
			// getStudentData uses, so this request never depends on earlier syncs.
			jsonObject.put("last_update_time","1970-01-01 00:00:01");			
			String jsonString = jsonObject.toString();
			HttpEntity jsonEntity = new StringEntity(jsonString,"UTF-8");
			((StringEntity) jsonEntity).setContentEncoding (new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));

			PromodoroRest.post(context, "/client/get_all_data", jsonEntity, "application/json", new JsonHttpResponseHandler(){    			
	    		@Override	    	    
	    	    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {	    			
	    			// Unlike the other replies, this one gets no status check: basic_data and
	    			// student_data are read directly from the top level.
	    			try {		    			
	    				// Reference tables are converted in a fixed order: provinces, cities,
	    				// districts, grade levels, grades, activity categories, sub-categories,
	    				// then the grade mapping. Each of these arrays is required, so a missing
	    				// one throws, stops the rest and sends what 7, while tables converted
	    				// before it stay converted.
	    				JSONObject objBasicData = response.getJSONObject("basic_data");
	    				JSONArray arrProvince = objBasicData.getJSONArray("province");	    				
	    				for (int i = 0 ; i < arrProvince.length(); i++){
	    					JSONObject objProvince = arrProvince.getJSONObject(i);
	    					Province.fromJson(objProvince);
	    				}
	    				
	    				JSONArray arrCity = objBasicData.getJSONArray("city");	    				
	    				for (int i = 0 ; i < arrCity.length(); i++){
	    					JSONObject objCity =  arrCity.getJSONObject(i);
	    					City.fromJson(objCity);
	    				}
	    				
	    				JSONArray arrDistrict = objBasicData.getJSONArray("district");
	    				for (int i = 0 ; i < arrDistrict.length(); i++){
	    					JSONObject objDistrict =  arrDistrict.getJSONObject(i);
	    					District.fromJson(objDistrict);
	    				}
	    				
	    				JSONArray arrGradeLevel = objBasicData.getJSONArray("grade_level");
	    				for (int i = 0 ; i < arrGradeLevel.length(); i++){
	    					JSONObject objGradeLevel =  arrGradeLevel.getJSONObject(i);
	    					GradeLevel.fromJson(objGradeLevel);
	    				}
	    				
	    				JSONArray arrGrade = objBasicData.getJSONArray("grade");
	    				for (int i = 0 ; i < arrGrade.length(); i++){
	    					JSONObject objGrade =  arrGrade.getJSONObject(i);
	    					Grade.fromJson(objGrade);
	    				}
	    				JSONArray arrActivityCategory = objBasicData.getJSONArray("activity_category"); 	    				
	    				for (int i = 0 ; i < arrActivityCategory.length(); i++){
	    					JSONObject objActivityCategory =  arrActivityCategory.getJSONObject(i);
	    					ActivityCategory.fromJson(objActivityCategory);
	    				}	    				
	    				JSONArray arrActivitySubCategory = objBasicData.getJSONArray("activity_sub_category");
	    				for (int i = 0 ; i < arrActivitySubCategory.length(); i++){
	    					JSONObject objActivitySubCategory =  arrActivitySubCategory.getJSONObject(i);
	    					ActivitySubCategory.fromJson(objActivitySubCategory);
	    				}
	    				
	    				JSONArray arrGradeHasActivitySubCategory = objBasicData.getJSONArray("grade_has_activity_sub_category");
	    				for (int i = 0 ; i < arrGradeHasActivitySubCategory.length(); i++){
	    					JSONObject objGradeHasActivitySubCategory =  arrGradeHasActivitySubCategory.getJSONObject(i);
	    					GradeHasActivitySubCategory.fromJson(objGradeHasActivitySubCategory);
	    				}	    				
	    				JSONArray arrActivity = objBasicData.optJSONArray("activity"); 
	    				if (arrActivity != null) {
	    					for (int i = 0 ; i < arrActivity.length(); i++){
	    						JSONObject objActivity =  arrActivity.getJSONObject(i);
	    						TodoActivity.fromJson(objActivity);
	    					}
	    				}
	    				
	    				// student_data is required, and each entry's three record arrays are
	    				// optional.
	    				JSONArray arrStudentData = response.getJSONArray("student_data");
	    				for (int i = 0; i < arrStudentData.length(); i++) {
	    					JSONObject objStudentData =  arrStudentData.getJSONObject(i);
	    					JSONObject objStudent = objStudentData.getJSONObject("student");
	    					Student student = Student.fromJson(objStudent);
	    					// currentStudent is overwritten for every entry. For a reply listing
	    					// students A then B it ends as B, the same last-wins rule as in
	    					// parentLogin.
	    					MainActivity.currentStudent = student;
	    					
	    					JSONArray arrStudentHasActivity = objStudentData.optJSONArray("student_has_activity");
	    					if (arrStudentHasActivity != null) {
	    						for (int j =0; j < arrStudentHasActivity.length(); j++){
		    						JSONObject objStudentHasActivity = arrStudentHasActivity.getJSONObject(j);
		    						StudentHasActivity.fromJson(objStudentHasActivity);
		    					}	    						
	    					}
	    					
	    					JSONArray arrTomato = objStudentData.optJSONArray("tomato");
	    					if (arrTomato != null) {
	    						for (int j = 0; j < arrTomato.length(); j++){
		    						JSONObject objTomato = arrTomato.getJSONObject(j);
		    						Tomato.fromJson(objTomato);
		    					}
	    					}
	    					
	    					JSONArray arrTimeLine = objStudentData.optJSONArray("time_line");
	    					if (arrTimeLine != null) {
	    						for (int j = 0; j < arrTimeLine.length(); j++){
		    						JSONObject objTimeLine = arrTimeLine.getJSONObject(j);
		    						TimeLine.fromJson(objTimeLine);
		    					}	    						
	    					}
	    					
	    				}
	    				// last_update_time is required and is stored only after every array has
	    				// been converted. what 5 is sent only when nothing above threw, because
	    				// the catch returns early after sending 7.
	    				String lastUpdateTime = response.getString("last_update_time");
	    				MainActivity.settings.edit().putString("last_update_time", lastUpdateTime).commit();
	    			} catch (JSONException e) {
	    				handler.sendEmptyMessage(7);
	    				return;
	    			}
	    			handler.sendEmptyMessage(5);
	    			
	    		}
	    		@Override
	    		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	    			super.onFailure(statusCode, headers, throwable, errorResponse);
	    			// Both failure overloads send the empty what 7, the same code as a malformed
	    			// reply or a build error.
	    			handler.sendEmptyMessage(7);
	    		}
	    		@Override
	    	    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
	    			handler.sendEmptyMessage(7);
	    		}
	    		
			});			
		}catch(Exception ex){
			handler.sendEmptyMessage(7);
		}
	}
	
	/**
	 * get the data from the server for the certain student
	 * @param context
	 * @param handler
	 * @param studentId
	 */
	@Deprecated
	public synchronized static void getStudentData(final Context context, final Handler handler, String studentId){
		try{
			JSONObject jsonObject = new JSONObject();
			boolean is_parent = MainActivity.settings.getBoolean("is_parent", false);
			jsonObject.put("is_parent", is_parent);
			// student_id is always sent from the argument; parent_id is added only in a parent
			// session, read from currentParent.
			if (is_parent) {
				jsonObject.put("parent_id", MainActivity.currentParent.getRemoteId());
			}
			jsonObject.put("student_id", studentId);
			// The last_update_time saved by an earlier getAllData or getStudentData is sent,
			// falling back to the same earliest timestamp when none is stored.
			jsonObject.put("last_update_time",MainActivity.settings.getString("last_update_time", "1970-01-01 00:00:01"));			
			String jsonString = jsonObject.toString();
			HttpEntity jsonEntity = new StringEntity(jsonString,"UTF-8");
			((StringEntity) jsonEntity).setContentEncoding (new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
			PromodoroRest.post(context, "/client/get_student_data", jsonEntity, "application/json", new JsonHttpResponseHandler(){    			
	    		@Override	    	    
	    	    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {	    			
	    			try {
	    				// student_data is required. A reply without it skips everything below,
	    				// including the top-level arrays, the timestamp update and the broadcast,
	    				// yet the Handler still gets what 5.
	    				JSONArray arrStudentData = response.getJSONArray("student_data");
	    				for (int i = 0; i < arrStudentData.length(); i++) {
	    					JSONObject objStudentData =  arrStudentData.getJSONObject(i);
	    					JSONObject objStudent = objStudentData.getJSONObject("student");
	    					// Unlike in getAllData, converting students here leaves currentStudent
	    					// unchanged.
	    					Student.fromJson(objStudent);
	    					
	    					JSONArray arrStudentHasActivity = objStudentData.optJSONArray("student_has_activity");
	    					if (arrStudentHasActivity != null) {
	    						for (int j = 0; j < arrStudentHasActivity.length(); j++){
		    						JSONObject objStudentHasActivity = arrStudentHasActivity.getJSONObject(j);
		    						StudentHasActivity.fromJson(objStudentHasActivity);
		    					}	    						
	    					}
	    					
	    					JSONArray arrTomato = objStudentData.optJSONArray("tomato");
	    					if (arrTomato != null) {
	    						for (int j = 0; j < arrTomato.length(); j++){
		    						JSONObject objTomato = arrTomato.getJSONObject(j);
		    						Tomato.fromJson(objTomato);
		    					}	    						
	    					}
	    					
	    					JSONArray arrTimeLine = objStudentData.optJSONArray("time_line");
	    					if (arrTimeLine != null) {
	    						for (int j = 0; j < arrTimeLine.length(); j++){
		    						JSONObject objTimeLine = arrTimeLine.getJSONObject(j);
		    						TimeLine.fromJson(objTimeLine);
		    					}	    						
	    					}	    					
	    				}
	    				
	    				// The same three optional arrays are also accepted at the top level of the
	    				// reply, outside any student_data entry, and are converted the same way.
	    				JSONArray arrStudentHasActivity = response.optJSONArray("student_has_activity");
    					if (arrStudentHasActivity != null) {
    						for (int j = 0; j < arrStudentHasActivity.length(); j++){
	    						JSONObject objStudentHasActivity = arrStudentHasActivity.getJSONObject(j);
	    						StudentHasActivity.fromJson(objStudentHasActivity);
	    					}	    						
    					}
    					
    					JSONArray arrTomato = response.optJSONArray("tomato");
    					if (arrTomato != null) {
    						for (int j = 0; j < arrTomato.length(); j++){
	    						JSONObject objTomato = arrTomato.getJSONObject(j);
	    						Tomato.fromJson(objTomato);
	    					}
    					}
    					
    					JSONArray arrTimeLine = response.optJSONArray("time_line");
    					if (arrTimeLine != null) {
    						for (int j = 0; j < arrTimeLine.length(); j++){
	    						JSONObject objTimeLine = arrTimeLine.getJSONObject(j);
	    						TimeLine.fromJson(objTimeLine);
	    					}	    						
    					}
	    				
	    				String lastUpdateTime = response.getString("last_update_time");
	    				MainActivity.settings.edit().putString("last_update_time", lastUpdateTime).commit();
	    				//broadcast the data
	    				Log.d(TAG, "sending broadcase message for student data changed");
	    				// The broadcast with action Constant.BROADCAST_STUDENT_DATA_CHANGED goes
	    				// out only for a fully parsed reply, after the new timestamp is saved.
	    				Intent getStudentDataIntent = new Intent(Constant.BROADCAST_STUDENT_DATA_CHANGED);	    				
	    				context.sendBroadcast(getStudentDataIntent);	    				
	    				// The Handler may be null, so each send is guarded. A success, a parse
	    				// error, a JSON failure and a build error all send the same what 5, so the
	    				// Handler only learns that the call ended.
	    				if (handler != null)
	    					handler.sendEmptyMessage(5);
	    			} catch (JSONException e) {
	    				if (handler != null)
	    					handler.sendEmptyMessage(5);
	    			}	    			
	    		}
	    		@Override
	    		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	    			super.onFailure(statusCode, headers, throwable, errorResponse);	    			
	    			if (handler != null)
    					handler.sendEmptyMessage(5);
	    		}
	    		
			});
			
		}catch(Exception ex){
			if (handler != null)
				handler.sendEmptyMessage(5);
		}
	}
	
	/**
	 * update push info for parent and student
	 * @param context
	 */
	@Deprecated
	public synchronized static void updatePushInfo(final Context context, String userId, String channelId){
		try{
			JSONObject jsonObj = new JSONObject();
			// user_id and channel_id are forwarded as given, along with the account id chosen by
			// is_parent as in getAllData. There is no Handler, so the caller is not told the
			// result.
			jsonObj.put("user_id", userId);
			jsonObj.put("channel_id", channelId);
			boolean is_parent = MainActivity.settings.getBoolean("is_parent", false);
			jsonObj.put("is_parent", is_parent);
			if (is_parent) {
				jsonObj.put("parent_id", MainActivity.currentParent.getRemoteId());
			} else {
				jsonObj.put("student_id", MainActivity.currentStudent.getRemoteId());
			}			
			String jsonString = jsonObj.toString();
			HttpEntity jsonEntity = new StringEntity(jsonString,"UTF-8");
			((StringEntity) jsonEntity).setContentEncoding (new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
			PromodoroRest.post(context, "/client/update_push_info", jsonEntity, "application/json", new JsonHttpResponseHandler(){    			
	    		@Override	    	    
	    	    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {	    			
	    			Log.d(TAG, "success on update push info:" + response);
	    			try {	    				
	    				// The status code is only read; a reply without it prints a stack trace
	    				// and nothing else happens.
	    				response.getJSONObject("status").getInt("code");
	    			} catch (JSONException e) {
	    				e.printStackTrace();
	    			}
	    		}
	    		@Override
	    		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	    			super.onFailure(statusCode, headers, throwable, errorResponse);
	    		}
	    		@Override
	    	    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
	    			Log.e(TAG, "update failed");
	    		}
			});			
		}catch(Exception ex){			
			ex.printStackTrace();
		}
	}
	/**
	 * add student's parent
	 * @param context
	 * @param handler
	 * @param studentId
	 * @param parentPhone
	 */
	@Deprecated
	public synchronized static void addParent(final Context context, final Handler handler, String studentId, String parentPhone){
		try{
			JSONObject jsonObj = new JSONObject();
			// The body is just the student's id and the parent's phone number; no is_parent flag
			// is sent.
			jsonObj.put("student_id", studentId);
			jsonObj.put("parent_phone", parentPhone);			
			String jsonString = jsonObj.toString();
			HttpEntity jsonEntity = new StringEntity(jsonString,"UTF-8");
			((StringEntity) jsonEntity).setContentEncoding (new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
			PromodoroRest.post(context, "/client/add_parent", jsonEntity, "application/json", new JsonHttpResponseHandler(){    			
	    		@Override	    	    
	    	    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {	    			
	    			Log.d(TAG, "success on add parent:" + response);
	    			try {	    				
	    				if (response.getJSONObject("status").getInt("code") == Constant.STATUS_OK){
	    					// On an OK reply, the parent object is read from the top level of the
	    					// reply, not from a data object as in the login methods, and converted
	    					// with Parent.fromJson.
	    					JSONObject objParent = response.getJSONObject("parent");
	    					Parent.fromJson(objParent);	    					
	    					handler.sendEmptyMessage(0);// return 0 means success
	    				}else{
	    					Message message = new Message();
	    					Bundle bundle = new Bundle();
	    					bundle.putString("message", response.getJSONObject("status").getString("message"));
	    					message.setData(bundle);
	    					message.what = 1;
	    					handler.sendMessage(message);
	    				}
	    				// This log runs after either branch has already messaged the Handler. On
	    				// the OK path, a status without a message therefore reaches the catch and
	    				// sends what 1 after what 0.
	    				Log.d(TAG, response.getJSONObject("status").getString("message"));	    				
	    			} catch (JSONException e) {
	    				e.printStackTrace();
	    				// A malformed reply, an HTTP failure or a build error sends what 1 with no
	    				// Bundle. Only a rejected request carries status.message, so the Handler
	    				// must accept what 1 with or without a "message" string.
	    				handler.sendEmptyMessage(1);
	    			}
	    		}
	    		@Override
	    		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	    			super.onFailure(statusCode, headers, throwable, errorResponse);	    			
	    			handler.sendEmptyMessage(1);
	    		}
	    		@Override
	    	    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
	    			Log.e(TAG, "update failed");
	    			handler.sendEmptyMessage(1);
	    		}
			});			
		}catch(Exception ex){
			ex.printStackTrace();
			handler.sendEmptyMessage(1);
		}
		
	}
		
}
