package com.zendedor.promodoro.model;

import android.content.Context;
import android.util.Log;

import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.Helper.DateHelper;
import com.zendedor.promodoro.RestAPI.RestSyncTaskData;
import com.zendedor.promodoro.activity.MainActivity;
import com.zendedor.promodoro.adapter.TodoListAdapter;
import com.zendedor.promodoro.util.NetworkUtil;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarApp;
import com.orm.SugarRecord;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentHasActivity  extends SugarRecord<StudentHasActivity> {

    private static String TAG = StudentHasActivity.class.getSimpleName();

    @Expose
    @SerializedName("local_id")
    Long id;

    @Expose
    Student student;
    @Expose
    Integer status;
    @Expose
    String createTime;
    @Expose
    String todayDate;

    @Expose
    @SerializedName("id")
    String remoteId;

    @Expose
    @SerializedName("activity")
    TodoActivity todoActivity;

    /**
     * newInstance leaves this value in place unless sync finds no connection; fromJson sets
     * ITEM_SYNCED for rows it creates.
     */
    @Expose
    Integer syncStatus = 1; //default is "modified"

    public Integer getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(Integer syncStatus) {
        this.syncStatus = syncStatus;
    }

    /**
     * Synchronized on the class, so concurrent calls build and save one record at a time. The
     * student comes from the static MainActivity.currentStudent and is null if none is set. The
     * row is saved before sync runs, so it exists locally whether or not the network is up.
     */
    public static synchronized StudentHasActivity newInstance(TodoActivity todoActivity) {
        StudentHasActivity studentHasActivity = new StudentHasActivity();
        studentHasActivity.setTodoActivity(todoActivity);
        studentHasActivity.setCreateTime(DateHelper.now());
        studentHasActivity.setStatus(Constant.TASK_NOT_STARTED);    //Created, not started
        studentHasActivity.setStudent(MainActivity.currentStudent);
        studentHasActivity.setTodayDate(TodoListAdapter.getTodayDate());
        studentHasActivity.save();
        sync(studentHasActivity);
        return studentHasActivity;
    }

    /**
     * Uses Sugar ORM's application context for the connectivity check. When online, syncStatus is
     * not touched here and the row is handed to RestSyncTaskData with a null second argument.
     */
    public static void sync(StudentHasActivity studentHasActivity) {
        Log.d(TAG, "going to sync task");
        Context context = SugarApp.getSugarContext();
        if (NetworkUtil.checkInternetConnection(context)) {
            Log.d(TAG, "sync task to server");
            RestSyncTaskData restSyncTaskData = new RestSyncTaskData(context, null, studentHasActivity);
            restSyncTaskData.execute();
        } else {
            Log.d(TAG, "no internet connect, set status not synced");
            // no internet connection, let's set it to sync later
            studentHasActivity.setSyncStatus(Constant.ITEM_NOT_SYNCED);
            studentHasActivity.save();
        }
    }

    /**
     * The result depends on the case. It is null when the activity is missing locally, since the
     * thrown JSONException is caught below, and null on any other JSONException before creation.
     * An existing row comes back with only its status refreshed. A new row comes back unsaved if
     * no local student matches "student_id".
     */
    public static StudentHasActivity fromJson(JSONObject jsonObject) {
        StudentHasActivity studentHasActivity = null;
        List<StudentHasActivity> studentHasActivityList = null;
        String remoteId = null;
        try {
            remoteId = jsonObject.getString("id");
            studentHasActivityList = StudentHasActivity.findWithQuery(StudentHasActivity.class, "Select * from student_has_activity where remote_id = ?", remoteId);
            // Creation is attempted only when no row with this remote id is stored yet.
            if (studentHasActivityList != null && studentHasActivityList.size() == 0) {
                List<TodoActivity> todoActivityList = TodoActivity.find(TodoActivity.class, "remote_id = ?", jsonObject.getString("activity_id"));
                if (todoActivityList != null && todoActivityList.size() > 0 ) {
                    studentHasActivity = new StudentHasActivity();
                    studentHasActivity.setStatus(jsonObject.getInt("status"));
                    studentHasActivity.setCreateTime(jsonObject.getString("create_time"));
                    studentHasActivity.setRemoteId(remoteId);
                    studentHasActivity.setSyncStatus(Constant.ITEM_SYNCED);
                    studentHasActivity.setTodoActivity(todoActivityList.get(0));
                    studentHasActivity.setTodayDate(jsonObject.getString("today_date"));

                    // Saved only when the student is found locally; otherwise the filled object is
                    // returned without being stored.
                    List<Student> studentList = Student.find(Student.class, "remote_id = ?", jsonObject.getString("student_id"));
                    if ( studentList.size() > 0 ) {
                        studentHasActivity.setStudent(studentList.get(0));
                        studentHasActivity.save();
                    }
                } else {
                    // it means foreign key doesn't exist in local
                    throw new JSONException("sub category doesn't exist");
                }
            } else {
                // For a known row, only the status is taken from the JSON; the other fields and
                // syncStatus stay as stored.
                studentHasActivity = studentHasActivityList.get(0);
                studentHasActivity.setStatus(jsonObject.getInt("status"));
                studentHasActivity.save();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return studentHasActivity;
    }

    public String getTodayDate() {
        return todayDate;
    }

    public void setTodayDate(String todayDate) {
        this.todayDate = todayDate;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public Student getStudent() {
        return student;
    }

    public void setStudent(Student student) {
        this.student = student;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public TodoActivity getTodoActivity() {
        return todoActivity;
    }

    public void setTodoActivity(TodoActivity todoActivity) {
        this.todoActivity = todoActivity;
    }

    public String toJson() {
        GsonBuilder builder = new GsonBuilder();
        builder.setPrettyPrinting();
        builder.setExclusionStrategies(new GsonExclusionStrategy());
        builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        Gson gson = builder.create();
        String result = gson.toJson(this);
        try {
            // add tomato to student_has_activity
            JSONObject jsonStudentHasActivity = new JSONObject(result);
            List<Tomato> tomatoList = Tomato.find(Tomato.class, "student_has_activity = ?", Long.toString(getId()));
            JSONArray arrTomato = new JSONArray(gson.toJson(tomatoList));
            jsonStudentHasActivity.put("tomato", arrTomato);
            // Replaced only on success; if the JSON step fails, the plain Gson output without
            // "tomato" is returned.
            result = jsonStudentHasActivity.toString();
        } catch (JSONException e) {

        }
        return result;
    }
}
