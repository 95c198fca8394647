package com.zendedor.promodoro.model;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Template lớn bao gồm tập hợp chung các sub_category lại
 */

public class ActivityCategory extends SugarRecord<ActivityCategory>{
    private static final String TAG = ActivityCategory.class.getSimpleName();

    @SerializedName("id")
    String remoteId;

    String name;

    String description;

    int isReserved;

    int sortOrder;

    /**
     * Calls fromJson for each element, so every category is saved or updated. The nested arrays
     * are only read. A JSONException, such as a missing "ownActivity_sub_category" key, ends the
     * whole loop and is passed on to the caller; categories already handled stay saved.
     */
    public static void populateDataFromJsonArray(JSONArray arrActivityCategory) throws JSONException {

        try {
            // build category
            for (int i = 0; i < arrActivityCategory.length(); i++) {
                JSONObject objActivityCategory = arrActivityCategory.getJSONObject(i);
                ActivityCategory.fromJson(objActivityCategory);

                // sub categories, activities and student activities are only read here, not saved
                JSONArray arrActivitySubCategory = objActivityCategory.getJSONArray("ownActivity_sub_category");
                for (int j = 0; j < arrActivitySubCategory.length(); j++) {
                    // These arrays are read from the category object, not from the sub category
                    // element, so each pass of the outer loops reads the same arrays.
                    JSONArray arrActivity = objActivityCategory.getJSONArray("ownActivity");
                    for (int k = 0; k < arrActivity.length(); k++) {
                        JSONArray arrStudentHasActivity = objActivityCategory.getJSONArray("ownStudent_has_activity");
                        for (int l = 0; l < arrStudentHasActivity.length(); l++) {
                            arrStudentHasActivity.getJSONObject(l);
                        }
                    }
                }
            }

        } catch (JSONException e) {
            throw e;
        }
    }

    /**
     * Matches on remote id: an existing row is updated, otherwise a new one is created.
     * Description is never set here. A missing key is passed on to the caller, and nothing is
     * saved.
     */
    public static ActivityCategory fromJson(JSONObject jsonObject) throws JSONException {

        ActivityCategory activityCategory = null;
        List<ActivityCategory> activityCategories;

        try {
            String id = jsonObject.getString("id");
            activityCategories = findWithQuery(ActivityCategory.class, "Select * from activity_category where remote_id = ?", id);

            if (activityCategories != null && activityCategories.size() == 0) {
                activityCategory = new ActivityCategory();
                activityCategory.setRemoteId(id);
            } else {
                // If several rows share the remote id, only the first is updated.
                activityCategory = activityCategories.get(0);
            }

            activityCategory.setName(jsonObject.getString("name"));
            activityCategory.setIsReserved(jsonObject.getInt("is_reserved"));
            activityCategory.setSortOrder(jsonObject.getInt("sort_order"));
            activityCategory.save();

        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }

        return activityCategory;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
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
}
