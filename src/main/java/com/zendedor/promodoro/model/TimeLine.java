/*
 * Logs timeline events for the current student, such as activity, break, tomato and plan changes.
 * newInstance with a context turns an event type into a localized detail string and passes it on
 * to newInstance(detail, type, extra). That method stamps the current time and student, saves the
 * row, reloads it by id and calls sync. sync starts a RestSyncTimeLine upload only when connected;
 * offline it does nothing and the row keeps its syncStatus. fromJson inserts server entries not
 * yet stored and never updates existing ones.
 */
package com.zendedor.promodoro.model;

import android.content.Context;
import android.content.res.Resources;

import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.Helper.DateHelper;
import com.zendedor.promodoro.R;
import com.zendedor.promodoro.RestAPI.RestSyncTimeLine;
import com.zendedor.promodoro.activity.MainActivity;
import com.zendedor.promodoro.util.NetworkUtil;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarApp;
import com.orm.SugarRecord;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeLine extends SugarRecord<TimeLine> {

    @Expose
    @SerializedName("local_id")
    Long id;

    @Expose
    String detail;
    @Expose
    String time;
    @Expose
    int type;

    /**
     * Set only through newInstance; fromJson does not read it.
     */
    @Expose
    String extra;

    Student student;

    @Expose
    @SerializedName("id")
    String remoteId;

    @Expose
    Integer syncStatus = 1; //default is "modified"

    public Integer getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(Integer syncStatus) {
        this.syncStatus = syncStatus;
    }

    /**
     * Synchronized on the class. With no connection nothing is saved or marked, so the row keeps
     * its initial syncStatus of 1.
     */
    public static synchronized void sync(TimeLine timeLine) {
        Context context = SugarApp.getSugarContext();
        if (NetworkUtil.checkInternetConnection(context)) {
            RestSyncTimeLine restSyncTimeLine = new RestSyncTimeLine(context, timeLine);
            restSyncTimeLine.execute();
        }
    }

    /**
     * Uses an empty extra string.
     */
    public static TimeLine newInstance(Context context, int type, TodoActivity todoActivity) {
        return newInstance(context, type, todoActivity, "");
    }

    public static TimeLine newInstance(Context context, int type, TodoActivity todoActivity, String extra) {
        String detail = "";

        Resources resources = context.getResources();

        ActivitySubCategory activitySubCategory = null;
        ActivityCategory activityCategory = null;

        if (todoActivity != null) {
            activitySubCategory = todoActivity.getActivitySubCategory();
            activityCategory = activitySubCategory.getActivityCategory();
        }
        // Each activity case builds "<subcategory>(<category>) - <activity> <word>". For example,
        // subcategory "Math", category "Study" and activity "Ch1" give "Math(Study) - Ch1 "
        // followed by the localized word. Break, tomato and plan types use one localized string
        // each. Any other type leaves detail empty, and the entry is still saved.
        switch (type) {
            // 0 ~ 9 Activity
            case Constant.TIMELINE_ACTIVITY_START:
                detail = activitySubCategory.getName() + "(" + activityCategory.getName() + ")" + " - " + todoActivity.getName() + " " + resources.getString(R.string.activity_start);
                break;
            case Constant.TIMELINE_ACTIVITY_FINISH:
                detail = activitySubCategory.getName() + "(" + activityCategory.getName() + ")" + " - " + todoActivity.getName() + " " + resources.getString(R.string.activity_finish);
                break;
            case Constant.TIMELINE_ACTIVITY_PAUSE:
                detail = activitySubCategory.getName() + "(" + activityCategory.getName() + ")" + " - " + todoActivity.getName() + " " + resources.getString(R.string.activity_pause);
                break;
            case Constant.TIMELINE_ACTIVITY_CONTINUE:
                detail = activitySubCategory.getName() + "(" + activityCategory.getName() + ")" + " - " + todoActivity.getName() + " " + resources.getString(R.string.activity_continue);
                break;
            case Constant.TIMELINE_ACTIVITY_DELETE:
                detail = activitySubCategory.getName() + "(" + activityCategory.getName() + ")" + " - " + todoActivity.getName() + " " + resources.getString(R.string.activity_delete);
                break;
            case Constant.TIMELINE_ACTIVITY_CANCEL:
                detail = activitySubCategory.getName() + "(" + activityCategory.getName() + ")" + " - " + todoActivity.getName() + " " + resources.getString(R.string.activity_cancel);
                break;

            // 10 ~ 19 Break
            case Constant.TIMELINE_BREAK_TIME_START:
                detail = context.getResources().getString(R.string.break_begin);
                break;
            case Constant.TIMELINE_BREAK_TIME_END:
                detail = context.getResources().getString(R.string.break_finish);
                break;

            // 20 ~ 29 Tomato
            case Constant.TIMELINE_TOMATO_START:
                detail = context.getResources().getString(R.string.tomato_begin);
                break;
            case Constant.TIMELINE_TOMATO_FINISH:
                detail = context.getResources().getString(R.string.tomato_finsih);
                break;
            case Constant.TIMELINE_TOMATO_CANCEL:
                detail = context.getResources().getString(R.string.tomato_cancel);
                break;
            case Constant.TIMELINE_TOMATO_FINISH_EARLY:
                detail = context.getResources().getString(R.string.tomato_finsih_early);
                break;

            // 30 ~ 39 Todo
            case Constant.TIMELINE_INITIAL_PLAN_ACTIVITY:
                detail = context.getResources().getString(R.string.initial_plan_actvity);
                break;
            case Constant.TIMELINE_UPDATE_PLAN_ACTIVITY:
                detail = context.getResources().getString(R.string.update_plan_actvity);
                break;


        }
        return newInstance(detail, type, extra);
    }

    /**
     * The instance is saved and then reloaded with findById. That reloaded copy is the one synced
     * and returned, not the object built here.
     */
    public static TimeLine newInstance(String detail, int type, String extra) {
        TimeLine timeLine = new TimeLine();
        timeLine.detail = detail;
        timeLine.time = DateHelper.now();
        timeLine.type = type;
        timeLine.extra = extra;
        timeLine.student = MainActivity.currentStudent;
        timeLine.save();
        TimeLine storedTimeLine = findById(TimeLine.class, timeLine.getId());
        sync(storedTimeLine);
        return storedTimeLine;
    }

    /**
     * Returns null when the remote id is already stored or when a JSONException occurs before
     * creation. The row is saved only if "student_id" matches a local student; otherwise it comes
     * back unsaved. extra and syncStatus are not read, so syncStatus keeps its initial value.
     */
    public static TimeLine fromJson(JSONObject jsonObject) {
        TimeLine timeLine = null;
        List<TimeLine> timeLineList = null;
        String remoteId = null;
        try {
            remoteId = jsonObject.getString("id");
            timeLineList = TimeLine.findWithQuery(TimeLine.class, "Select * from time_line where remote_id = ?", remoteId);
            if (timeLineList != null && timeLineList.size() == 0) {
                timeLine = new TimeLine();
                timeLine.setDetail(jsonObject.getString("detail"));
                timeLine.setTime(jsonObject.getString("time"));
                timeLine.setType(jsonObject.getInt("type"));
                timeLine.setRemoteId(remoteId);
                List<Student> studentList = Student.find(Student.class, "remote_id = ?", jsonObject.getString("student_id"));
                if ( studentList.size() > 0 ) {
                    timeLine.setStudent(studentList.get(0));
                    timeLine.save();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return timeLine;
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

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Derived on each call from the stored time string through DateHelper rather than stored
     * separately.
     */
    public String getHourMinute() {
        return DateHelper.getTimeFromDateString(time);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
