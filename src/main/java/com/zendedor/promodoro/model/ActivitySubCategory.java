/*
 * Stores a sub category row and imports it from server JSON, linked to an ActivityCategory found
 * by its remote id. fromJson only inserts. The parent category must already be saved, for instance
 * by ActivityCategory.fromJson, so categories have to be imported before their sub categories.
 * Rows that already exist are left untouched.
 */
package com.zendedor.promodoro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Đây là category, tương ứng với mỗi loại template(book master)
 *  Một template có nhiều activity trong đó
 */

public class ActivitySubCategory extends SugarRecord<ActivitySubCategory> {

    /**
     * Key from the server. fromJson and GradeHasActivitySubCategory both look rows up by it
     * through the remote_id column.
     */
    @SerializedName("id")
    @Expose
    String remoteId; // remote_id của activity sub category trên server

    int isReserved;

    int sortOrder;

    @Expose
    String name;

    String description;

    /**
     * Saved as a reference to the category's local row. It is set only in fromJson, from the
     * category that matches activity_category_id.
     */
    ActivityCategory activityCategory;

    /**
     * Returns the newly saved row and null in every other case: a row with this remote id already
     * exists, the parent category is missing, or a key is absent. The JSONException is caught and
     * only printed, so callers can't tell these cases apart from the result.
     */
    public static ActivitySubCategory fromJson(JSONObject jsonObject) {

        ActivitySubCategory activitySubCategory = null;
        List<ActivitySubCategory> activitySubCategoryList;

        try {

            String id = jsonObject.getString("id");
            activitySubCategoryList = findWithQuery(ActivitySubCategory.class,
                    "Select * from activity_sub_category where remote_id = ?", id);

            if (activitySubCategoryList != null && activitySubCategoryList.size() == 0) {
                List<ActivityCategory> activityCategoryList;
                activityCategoryList = ActivityCategory.find(ActivityCategory.class,
                        "remote_id = ?", jsonObject.getString("activity_category_id"));

                // All six fields are read before save, so a missing description or sort_order
                // leaves nothing stored.
                if (activityCategoryList.size() > 0) {
                    activitySubCategory = new ActivitySubCategory();
                    activitySubCategory.setName(jsonObject.getString("name"));
                    activitySubCategory.setDescription(jsonObject.getString("description"));
                    activitySubCategory.setRemoteId(jsonObject.getString("id"));
                    activitySubCategory.setIsReserved(jsonObject.getInt("is_reserved"));
                    activitySubCategory.setSortOrder(jsonObject.getInt("sort_order"));
                    activitySubCategory.setActivityCategory(activityCategoryList.get(0));
                    activitySubCategory.save();

                } else {
                    throw new JSONException("Category doesn't exist");
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return activitySubCategory;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public int getIsReserved() {
        return isReserved;
    }

    public void setIsReserved(int isReserved) {
        this.isReserved = isReserved;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public ActivityCategory getActivityCategory() {
        return activityCategory;
    }

    public void setActivityCategory(ActivityCategory activityCategory) {
        this.activityCategory = activityCategory;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
