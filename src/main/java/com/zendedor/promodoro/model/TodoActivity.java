package com.zendedor.promodoro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TodoActivity extends SugarRecord<TodoActivity> {

    /**
     * A primitive long, so it reads 0 rather than null before any value is set; it is written as
     * "local_id".
     */
    @Expose
    @SerializedName("local_id")
    long id;

    @Expose
    String name;

    @Expose
    @SerializedName("id")
    String remoteId;

    @Expose
    int state = 0;

    int isReserved;
    /**
     * Exposed, but fromJson does not read a description from the JSON.
     */
    @Expose
    String description;

    int sortOrder;

    @Expose
    ActivitySubCategory activitySubCategory;

    /**
     * Every JSONException is printed and yields null, including the one thrown when the
     * subcategory is missing. That happens before any object is created.
     */
    public static TodoActivity fromJson(JSONObject jsonObject) {
        TodoActivity todoActivity = null;
        List<TodoActivity> todoActivities = null;
        String remoteId = null;
        try {
            remoteId = jsonObject.getString("id");
            todoActivities = TodoActivity.findWithQuery(TodoActivity.class, "Select * from todo_activity where remote_id = ?", remoteId);
            if (todoActivities != null && todoActivities.size() == 0) {
                // The server's activity_sub_category_id is matched against local subcategory
                // remote ids, so subcategories must be imported first.
                List<ActivitySubCategory> activitySubCategoryList = ActivitySubCategory.find(ActivitySubCategory.class, "remote_id = ?", jsonObject.getString("activity_sub_category_id"));
                if (activitySubCategoryList.size() <= 0) {
                    throw new JSONException("sub category doesn't exist");
                }

                todoActivity = new TodoActivity();
                todoActivity.setName(jsonObject.getString("name"));
                todoActivity.setRemoteId(remoteId);
                todoActivity.setState(jsonObject.getInt("state"));
                todoActivity.setIsReserved(jsonObject.getInt("is_reserved"));
                todoActivity.setActivitySubCategory(activitySubCategoryList.get(0));
                todoActivity.save();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return todoActivity;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public ActivitySubCategory getActivitySubCategory() {
        return activitySubCategory;
    }

    public void setActivitySubCategory(ActivitySubCategory activitySubCategory) {
        this.activitySubCategory = activitySubCategory;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getIsReserved() {
        return isReserved;
    }

    public void setIsReserved(int isReserved) {
        this.isReserved = isReserved;
    }
}
