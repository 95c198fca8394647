/*
 * Stores a grade level and imports it from server JSON. Grade.fromJson depends on these rows
 * already existing. getAllGrades lists the grades that point to this level.
 */
package com.zendedor.promodoro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**

 VD: 10,11,12 tương ứng với cấp 3, có thể gồm nhiều grade cụ thể như
 10A1
 */

public class GradeLevel extends SugarRecord<GradeLevel> {

    @Expose
    @SerializedName("id")
    String remoteId;

    @Expose
    String name;

    /**
     * Upserts by remote id and overwrites only the name. A missing id returns null. A missing name
     * returns the found or newly built object without saving it.
     */
    public static GradeLevel fromJson(JSONObject jsonObject) {
        GradeLevel gradeLevel = null;

        List<GradeLevel> gradeLevelList;

        try {
            String id = jsonObject.getString("id");
            gradeLevelList = findWithQuery(GradeLevel.class, "Select * from grade_level where remote_id = ?", id);

            if (gradeLevelList != null && gradeLevelList.size() == 0) {
                gradeLevel = new GradeLevel();
                gradeLevel.setRemoteId(id);
            } else {
                gradeLevel = gradeLevelList.get(0);
            }

            gradeLevel.setName(jsonObject.getString("name"));
            gradeLevel.save();

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return gradeLevel;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Matches on the local id, so it only finds grades once this level has been saved.
     */
    public List<Grade> getAllGrades() {
        return Grade.find(Grade.class, "grade_level = ?", String.valueOf(getId()));
    }
}
