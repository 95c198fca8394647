/*
 * Keeps a student row through SugarRecord and refreshes it from server JSON. fromJson finds the
 * row with findByRemoteId, overwrites each field through the null-aware optString, links district,
 * grade and school rows already stored by their remote ids, and saves. point, gold, token and
 * tokenExpire carry no @Expose, unlike the profile fields.
 */
package com.zendedor.promodoro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Student extends SugarRecord<Student> {

    @Expose
    @SerializedName("id")
    String remoteId;

    @Expose
    String name;

    @Expose
    String nickName;

    @Expose
    String phone;

    @Expose
    String avatar;

    /**
     * Index into R.array.choose_agender; null while unset.
     */
    @Expose
    Integer agender;

    long point;

    long gold;

    String token;

    String tokenExpire;

    @Expose
    District district;

    @Expose
    Grade grade;

    @Expose
    School school;

    /**
     * Returns null when no row matches and the first row when several do.
     */
    public static Student findByRemoteId(String remoteId) {
        Student student = null;
        List<Student> studentList = find(Student.class, "remote_id = ?", remoteId);
        if (studentList.size() > 0) {
            student = studentList.get(0);
        }
        return student;
    }

    /**
     * Matches on remote id and rewrites every field on each call; a missing key or a JSON null
     * becomes null. District, grade and school are looked up by their remote ids, so they resolve
     * only once the basic data is stored. Returns null if "id" is missing.
     */
    public static Student fromJson(JSONObject jsonObject) {
        Student student = null;

        try {
            // getString throws when "id" is absent, so nothing is created or saved.
            String id = jsonObject.getString("id");
            student = findByRemoteId(id);
            if (student == null) {
                student = new Student();
                student.remoteId = id;
            }

            student.name = optString(jsonObject, "name");
            student.nickName = optString(jsonObject, "nick_name");
            student.phone = optString(jsonObject, "phone");
            student.avatar = optString(jsonObject, "avatar");
            // isNull is checked first, so an absent key or JSON null gives null. A non-numeric
            // value throws, and the student comes back partly updated and unsaved.
            student.agender = jsonObject.isNull("agender") ? null : jsonObject.getInt("agender");
            // optLong gives 0 for an absent or null key, so the old point and gold values are
            // reset rather than kept.
            student.point = jsonObject.optLong("point");
            student.gold = jsonObject.optLong("gold");
            student.token = optString(jsonObject, "token");
            student.tokenExpire = optString(jsonObject, "token_expire");
            String districtId = optString(jsonObject, "district_id");
            student.district = districtId == null ? null : District.findByRemoteId(districtId);
            String gradeId = optString(jsonObject, "grade_id");
            student.grade = gradeId == null ? null : Grade.findByRemoteId(gradeId);
            String schoolId = optString(jsonObject, "school_id");
            if (schoolId != null) {
                // The school is queried directly, not through a findByRemoteId. No match clears
                // the link, and with several matches the first is used.
                List<School> schoolList = find(School.class, "remote_id = ?", schoolId);
                student.school = schoolList.size() > 0 ? schoolList.get(0) : null;
            } else {
                student.school = null;
            }
            student.save();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return student;
    }

    private static String optString(JSONObject jsonObject, String key) {
        // isNull is true for both an absent key and JSON null, so either becomes null. Any other
        // value comes back as its string form, e.g. the number 12 as "12".
        return jsonObject.isNull(key) ? null : jsonObject.optString(key);
    }

    public String getRemoteId() {
        return remoteId;
    }

    public String getName() {
        return name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhone() {
        return phone;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Integer getAgender() {
        return agender;
    }

    /**
     * This setter takes an int, so it can't set agender back to null. Only fromJson can.
     */
    public void setAgender(int agender) {
        this.agender = agender;
    }

    public long getPoint() {
        return point;
    }

    public void setPoint(long point) {
        this.point = point;
    }

    public long getGold() {
        return gold;
    }

    public void setGold(long gold) {
        this.gold = gold;
    }

    public String getToken() {
        return token;
    }

    public District getDistrict() {
        return district;
    }

    public void setDistrict(District district) {
        this.district = district;
    }

    public Grade getGrade() {
        return grade;
    }

    public void setGrade(Grade grade) {
        this.grade = grade;
    }

    public School getSchool() {
        return school;
    }

    public void setSchool(School school) {
        this.school = school;
    }
}
