package com.zendedor.promodoro.model;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import org.json.JSONObject;

/**
 * Một template khi được soạn ra xong thì tập hợp lại thành các activity nho nho để add vao template
 */

public class ActivityTemplate extends SugarRecord<ActivityTemplate> {

    @Ignore int isSelected = 0; // danh dau template da duoc chon

    String acitivityIds;

    String name; // tên template ( vd giải trí )
    String description;

    @SerializedName("is_reserved")
    int isReserved;

    /**
     * Reads nothing from the JSON and always returns null, so callers must handle null.
     */
    public static ActivityTemplate fromJson (JSONObject jsonObject) {
        return null;
    }

    public int getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(int isSelected) {
        this.isSelected = isSelected;
    }

    public String getAcitivityIds() {
        return acitivityIds;
    }

    public void setAcitivityIds(String acitivityIds) {
        this.acitivityIds = acitivityIds;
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

    public int getIsReserved() { return isReserved; }
}
