/*
 * Holds a named timetable entry belonging to a student, with its time line text, type and state.
 * Entries reach the local Sugar ORM table mainly through fromJson. fromJson only inserts entries
 * whose remote id is new and links them to an already stored student. The remaining members are
 * plain accessors.
 */
package com.zendedor.promodoro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeTable extends SugarRecord<TimeTable> {

    @Expose
    @SerializedName("local_id")
    Long id;

    @Expose
    String name;
    @Expose
    String timeLine;
    @Expose
    int type = 0;
    /**
     * The explicit name matches the field name, so the JSON key stays "state".
     */
    @Expose
    @SerializedName("state")
    int state = 0;

    @Expose
    Student student;

    /**
     * Exposed for serialization, but fromJson never sets it; it changes only through its setter.
     */
    @Expose
    int timeLineType;

    @Expose
    @SerializedName("id")
    String remoteId;

    @Expose
    Integer syncStatus = 1; //default is "modified"

    /**
     * Neither serialized nor read by fromJson; it is set only through its setter.
     */
    int isReserved;

    /**
     * Returns null when the remote id is already stored, or when a JSONException occurs before the
     * new object exists. A missing local student, or an exception after creation, returns an
     * unsaved object.
     */
    public static TimeTable fromJson(JSONObject jsonObject) {
        TimeTable timeTable = null;
        List<TimeTable> timeTableList = null;
        String remoteId = null;
        try {
            remoteId = jsonObject.getString("id");
            timeTableList = TimeTable.findWithQuery(TimeTable.class, "Select * from time_table where remote_id = ?", remoteId);

            if (timeTableList.size() == 0) {

                timeTable = new TimeTable();
                timeTable.setTimeLine(jsonObject.getString("time_line"));
                timeTable.setName(jsonObject.getString("name"));
                timeTable.setState(jsonObject.getInt("state"));
                timeTable.setType(jsonObject.getInt("type"));
                timeTable.setRemoteId(remoteId);

                // Saving depends on this lookup, so students must be imported before their
                // timetables.
                List<Student> studentList = Student.find(Student.class, "remote_id = ?", jsonObject.getString("student_id"));
                if ( studentList.size() > 0 ) {
                    timeTable.setStudent(studentList.get(0));
                    timeTable.save();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return timeTable;
    }

    public int getTimeLineType() {
        return timeLineType;
    }

    public void setTimeLineType(int timeLineType) {
        this.timeLineType = timeLineType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public Integer getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(Integer syncStatus) {
        this.syncStatus = syncStatus;
    }

    public int getIsReserved() {
        return isReserved;
    }

    public void setIsReserved(int isReserved) {
        this.isReserved = isReserved;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTimeLine() {
        return timeLine;
    }

    public void setTimeLine(String timeLine) {
        this.timeLine = timeLine;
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


}
