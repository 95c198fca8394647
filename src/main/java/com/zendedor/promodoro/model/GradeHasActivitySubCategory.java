/*
 * Stores a link between one Grade and one ActivitySubCategory and imports these links from server
 * JSON. fromJson matches both ends by their remote ids, so grades and sub categories must be saved
 * first, and a link with a missing end is skipped. getAllGrades walks from the link's grade to its
 * grade level and back to every grade of that level.
 */
package com.zendedor.promodoro.model;

import com.orm.SugarRecord;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bang trung gian lien ket 1 grade voi nhieu list activity
 * Vd: grade 10 se co activity RAM, STEM etc
 */

public class GradeHasActivitySubCategory extends SugarRecord<GradeHasActivitySubCategory> {

    Grade grade;

    ActivitySubCategory activitySubCategory;

    public static GradeHasActivitySubCategory fromJson (JSONObject jsonObject) {

        GradeHasActivitySubCategory gradeHasActivitySubCategory = null;
        List<GradeHasActivitySubCategory> gradeHasActivitySubCategoryList;

        try {

            String gradeId = jsonObject.getString("grade_id");
            String subCategoryId = jsonObject.getString("activity_sub_category_id");
            String[] whereArgs = {gradeId, subCategoryId};
            // The subqueries turn each remote id into the local id stored in the link's grade and
            // activity_sub_category columns, so a single query finds an existing pair.
            gradeHasActivitySubCategoryList = find(GradeHasActivitySubCategory.class, " grade = (select id from grade where remote_id = ?) and activity_sub_category = (select id from activity_sub_category where remote_id = ?)", whereArgs);

            if (gradeHasActivitySubCategoryList != null && gradeHasActivitySubCategoryList.size() == 0) {

                List<ActivitySubCategory> activitySubCategoryList = findWithQuery(ActivitySubCategory.class, "Select * from activity_sub_category where remote_id = ?", subCategoryId);
                List<Grade> gradeList = findWithQuery(Grade.class, "Select * from grade where remote_id = ?", gradeId);
                // If either end is missing, the link is not created and null is returned, with no
                // exception raised.
                if (activitySubCategoryList.size() != 0 && gradeList.size() != 0) {
                    gradeHasActivitySubCategory = new GradeHasActivitySubCategory();
                    gradeHasActivitySubCategory.setGrade(gradeList.get(0));
                    gradeHasActivitySubCategory.setActivitySubCategory(activitySubCategoryList.get(0));
                    gradeHasActivitySubCategory.save();
                }

            } else {
                gradeHasActivitySubCategory = gradeHasActivitySubCategoryList.get(0);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return gradeHasActivitySubCategory;
    }

    public List<Grade> getAllGrades() {
        // Needs both the grade and its grade level to be set, which holds for links made by
        // fromJson. The query compares the grade_level column with the level's local id.
        return Grade.find(Grade.class, "grade_level = ?", String.valueOf(getGrade().getGradeLevel().getId()));
    }

    public Grade getGrade() {
        return grade;
    }

    public void setGrade(Grade grade) {
        this.grade = grade;
    }

    public ActivitySubCategory getActivitySubCategory() {
        return activitySubCategory;
    }

    public void setActivitySubCategory(ActivitySubCategory activitySubCategory) {
        this.activitySubCategory = activitySubCategory;
    }
}
