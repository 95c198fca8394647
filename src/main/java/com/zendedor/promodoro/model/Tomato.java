/*
 * Stores one timed session linked to a StudentHasActivity as a Sugar ORM record, with Gson
 * annotations that map the fields to JSON keys. The static factory fromJson takes a server JSON
 * object and checks whether a row with that remote id is already stored. If not, it finds the
 * linked StudentHasActivity by its remote id, fills a new record marked as synced, and saves it.
 * The factory returns the new record, or null in every other case.
 */
package com.zendedor.promodoro.model;

import com.zendedor.promodoro.Common.Constant;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Tomato extends SugarRecord<Tomato> {
    /**
     * A new instance starts with sync status 1; fromJson replaces this with Constant.ITEM_SYNCED.
     */
    @Expose
    Integer syncStatus = 1;

    /**
     * The local id is serialized as "local_id", while the JSON key "id" belongs to remoteId below,
     * so the server's id lands in remoteId.
     */
    @Expose
    @SerializedName("local_id")
    Long id;

    @Expose
    @SerializedName("id")
    String remoteId;

    StudentHasActivity studentHasActivity;
    @Expose
    @SerializedName("start_time")
    String startTime;
    @Expose
    @SerializedName("end_time")
    String endTime;

    public Tomato(){
        super();
    }


    public Integer getSyncStatus(){
        return syncStatus;
    }

    public void setSyncStatus(Integer syncStatus){
        this.syncStatus = syncStatus;
    }

    /**
     * Returns null in three cases: a row with the same remote id already exists, no
     * StudentHasActivity matches "student_has_activity_id", or a required key is missing. Example:
     * for {"id":"7", ...} where remote id 7 is already stored, nothing is read or saved, and the
     * result is null rather than the stored row.
     */
    public static Tomato fromJson(JSONObject tomatoObject){
        Tomato tomato = null;
        try {
            String remoteId = tomatoObject.getString("id");
            // The column is named remote_id because Sugar stores the camelCase field remoteId
            // under a snake_case column name.
            List<Tomato> searchResultList = Tomato.findWithQuery(Tomato.class,"Select * from tomato where remote_id = ?", remoteId);
            if (searchResultList.size() == 0){
                String studentHasActivityRemoteId = tomatoObject.getString("student_has_activity_id");
                List<StudentHasActivity> studentHasActivityList = StudentHasActivity.find(StudentHasActivity.class,"remote_id = ?", studentHasActivityRemoteId);
                if (studentHasActivityList != null && studentHasActivityList.size() > 0){
                    tomato = new Tomato();
                    tomato.setStartTime(tomatoObject.getString("start_time"));
                    tomato.setEndTime(tomatoObject.getString("end_time"));
                    tomato.setRemoteId(remoteId);
                    tomato.setSyncStatus(Constant.ITEM_SYNCED);
                    tomato.setStudentHasActivity(studentHasActivityList.get(0));
                    tomato.save();
                }else {
                    // This is thrown only to reach the catch below, so a missing parent activity
                    // ends in a printed stack trace and a null result.
                    throw new JSONException("sub category doesn't exist");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tomato;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public StudentHasActivity getStudentHasActivity() {
        return studentHasActivity;
    }

    public void setStudentHasActivity(StudentHasActivity studentHasActivity) {
        this.studentHasActivity = studentHasActivity;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
