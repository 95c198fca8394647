/*
 * Stores a grade that belongs to a GradeLevel, imported from server JSON once its grade level
 * exists. The selected flag is kept only in memory and is never saved. findByRemoteId and equals
 * let callers match grades that were loaded at different times.
 */
package com.zendedor.promodoro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *   VD: 10 tương ứng là grade lớp 10 có thể gồm A1 A2
 */

public class Grade extends SugarRecord<Grade>{

    @SerializedName("id")
    @Expose
    String remoteId;

    @Expose
    String name;

    GradeLevel gradeLevel;

    @Ignore boolean selected = false;

    public static Grade findByRemoteId(String remoteId) {
        Grade grade = null;
        List<Grade> gradeList = find(Grade.class, "remote_id = ?", remoteId);
        if (gradeList.size() > 0) {
            grade = gradeList.get(0);
        }
        return grade;
    }

    /**
     * Insert-only. An existing grade is neither updated nor returned, so the result is null for
     * it, as it is for a missing grade level or key. Only a newly saved row comes back.
     */
    public static Grade fromJson(JSONObject jsonObject) {
        Grade grade = null;
        List<Grade> gradeList;

        try {

            String id = jsonObject.getString("id");
            gradeList = findWithQuery(Grade.class, "Select * from grade where remote_id = ?", id);
            // The grade level is looked up only for a new grade; grade_level_id is never read for
            // rows that already exist.
            if (gradeList != null && gradeList.size() == 0) {
                List<GradeLevel> gradeLevelList = GradeLevel.find(GradeLevel.class, "remote_id = ?", jsonObject.getString("grade_level_id"));
                if (gradeLevelList != null && gradeLevelList.size() > 0) {
                    grade = new Grade();
                    grade.setName(jsonObject.getString("name"));
                    grade.setRemoteId(id);
                    grade.setGradeLevel(gradeLevelList.get(0));
                    grade.save();

                } else {
                    throw new JSONException("grade level doesn't exist");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return grade;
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

    public GradeLevel getGradeLevel() {
        return gradeLevel;
    }

    public void setGradeLevel(GradeLevel gradeLevel) {
        this.gradeLevel = gradeLevel;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Two grades match only when both their remote id and their local id are equal.
     */
    public boolean equals(Grade g) {

        return  (remoteId.equals(g.remoteId)) && (getId().equals(g.getId()));
    }
}
