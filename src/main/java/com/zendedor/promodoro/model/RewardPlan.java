/*
 * Stores a reward plan locally with Sugar ORM and ties it to the server copy through remoteId.
 * fromJson works as an upsert keyed on that id. A new row takes every field from the JSON, while
 * an existing row keeps its name, detail, gold, reserve flag and parent. In both cases state,
 * start time and end time are overwritten, the sync status is set to synced and the row is saved.
 * findByRemoteId is the plain lookup on the same column. Gson writes the local key as "local_id"
 * and the remote key as "id", so the two never clash.
 */
package com.zendedor.promodoro.model;

import com.zendedor.promodoro.Common.Constant;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardPlan extends SugarRecord<RewardPlan> {

    @Expose
    @SerializedName("local_id")
    Long id;
    @Expose
    String name;
    @Expose
    String detail;
    @Expose
    int state = 0;
    @Expose
    String startTime;
    @Expose
    String endTime;
    @Expose
    int gold = 0;
    Parent parent;

    /**
     * Written as "id", the same key fromJson reads back as the remote identifier.
     */
    @Expose
    @SerializedName("id")
    String remoteId;

    /**
     * Starts at 0; fromJson replaces it with Constant.ITEM_SYNCED before every save it performs.
     */
    @Expose
    Integer syncStatus = 0;

    @Expose
    int isReserved;

    /**
     * Returns the first row the query yields whose remote_id column equals the argument, or null
     * when nothing matches.
     */
    public static RewardPlan findByRemoteId(String remoteId) {
        List<RewardPlan> rewardPlanList = RewardPlan.find(RewardPlan.class, "remote_id = ?", remoteId);
        RewardPlan rewardPlan = null;
        if ( rewardPlanList.size() > 0 ) {
            rewardPlan = rewardPlanList.get(0);
        }
        return rewardPlan;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * Returns null if a required key is missing before a plan is chosen. If a later key is missing
     * or has the wrong type, the JSONException is printed and the plan is returned unsaved,
     * possibly only partly filled.
     */
    public static RewardPlan fromJson(JSONObject jsonObject) {
        RewardPlan rewardPlan = null;
        List<RewardPlan> rewardPlanList = null;
        try {
            String remoteId = jsonObject.getString("id");
            // Sugar ORM maps the class to table reward_plan and the field remoteId to column
            // remote_id.
            rewardPlanList = RewardPlan.findWithQuery(RewardPlan.class, "Select * from reward_plan where remote_id = ?", remoteId);
            if ( rewardPlanList.size() == 0 ) {
                rewardPlan = new RewardPlan();
                rewardPlan.setName(jsonObject.getString("name"));
                rewardPlan.setDetail(jsonObject.getString("detail"));
                rewardPlan.setRemoteId(remoteId);
                rewardPlan.setGold(jsonObject.getInt("gold"));
                // optInt gives 0 when "is_reserved" is absent, whereas the getString/getInt calls
                // above throw and abort the import.
                rewardPlan.setIsReserved(jsonObject.optInt("is_reserved"));

                // getString throws if "parent_id" is absent. A parent_id with no local Parent
                // leaves the plan saved without a parent.
                Parent parent = Parent.findByRemoteId(jsonObject.getString("parent_id"));
                if ( parent != null ) {
                    rewardPlan.setParent(parent);
                }

            } else {
                rewardPlan = rewardPlanList.get(0);
            }
            // These three fields are refreshed for new and existing rows alike, so importing the
            // same plan again updates its state and dates.
            rewardPlan.setState(jsonObject.getInt("state"));
            rewardPlan.setStartTime(jsonObject.getString("start_time"));
            rewardPlan.setEndTime(jsonObject.getString("end_time"));

            // Set before save so the stored row carries the synced status.
            rewardPlan.setSyncStatus(Constant.ITEM_SYNCED);
            rewardPlan.save();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rewardPlan;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public Parent getParent() {
        return parent;
    }

    public void setParent(Parent parent) {
        this.parent = parent;
    }

    public Integer getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(Integer syncStatus) {
        this.syncStatus = syncStatus;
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

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public int getIsReserved() {
        return isReserved;
    }

    public void setIsReserved(int isReserved) {
        this.isReserved = isReserved;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }


}
