/*
 * Records a reward a student can claim under a RewardPlan and imports it from server JSON.
 * fromJson creates a row only when its reward plan is already stored and links the student by
 * remote id. Every imported row gets Constant.ITEM_SYNCED in syncStatus. Status and the two times
 * are then refreshed on each import and saved along with it.
 */
package com.zendedor.promodoro.model;

import com.zendedor.promodoro.Common.Constant;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Khi một student thực hiện reward xong, tạo ra một nút redeem cho student để nhận thưởng.
 */

public class Redeem extends SugarRecord <Redeem> {

    /**
     * Gson writes and reads this field under the name local_id, while remoteId takes the server's
     * id name.
     */
    @Expose
    @SerializedName("local_id")
    Long id;

    @Expose
    @SerializedName("id")
    String remoteId;

    // 1: da cap nhat len server
    @Expose
    Integer syncStatus = 0;

    @Expose
    RewardPlan rewardPlan;

    @Expose
    Student student;

    @Expose
    Integer status = 0; // 0: chua nhan giai thuong, 1: da nhan giai thuong ( close )

    @Expose
    String createTime;

    @Expose
    String closeTime;

    public Student getStudent() {
        return student;
    }

    public void setStudent(Student student) {
        this.student = student;
    }

    /**
     * Upserts by remote id. A new redeem needs its reward plan saved first; otherwise nothing is
     * stored and null comes back. An existing redeem keeps its plan and student, and only its
     * status, times and sync flag are refreshed.
     */
    public static Redeem fromJson (JSONObject jsonObject) {

        Redeem redeem = null;
        List<Redeem> redeems;
        try {

            String id = jsonObject.getString("id");
            redeems = findWithQuery(Redeem.class, "Select * from redeem where remote_id = ?" , id);
            if (redeems.size() == 0) {

                List<RewardPlan> rewardPlanList = RewardPlan.find(RewardPlan.class, "remote_id = ?", jsonObject.getString("reward_plan_id"));

                if (rewardPlanList.size() > 0) {
                    redeem = new Redeem();
                    redeem.setRemoteId(id);
                    redeem.setRewardPlan(rewardPlanList.get(0));
                    Student student = Student.findByRemoteId(jsonObject.getString("student_id"));
                    redeem.setStudent(student);

                } else {
                    throw new JSONException("reward plan doesn't");
                }

            } else {
                redeem = redeems.get(0);
            }

            // optInt and optString give 0 and an empty string when status or the times are absent,
            // so a missing status reads as not yet claimed.
            redeem.setStatus(jsonObject.optInt("status"));
            redeem.setCloseTime(jsonObject.optString("close_time"));
            redeem.setCreateTime(jsonObject.optString("create_time"));
            // Each redeem saved here is flagged as synced, because its data came from the server
            // response.
            redeem.setSyncStatus(Constant.ITEM_SYNCED);
            redeem.setStatus(jsonObject.optInt("status", 0));
            redeem.save();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return redeem;
    }

    public RewardPlan getRewardPlan() {
        return rewardPlan;
    }

    public void setRewardPlan(RewardPlan rewardPlan) {
        this.rewardPlan = rewardPlan;
    }

    public Integer getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(Integer syncStatus) {
        this.syncStatus = syncStatus;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(String closeTime) {
        this.closeTime = closeTime;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }
}
