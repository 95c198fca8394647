/*
 * Stores a parent account with its token and imports or refreshes it from server JSON. fromJson
 * rewrites every field on each call, so a stored row reflects the last response it was built from.
 * findByRemoteId lets other code load the parent by its server id.
 */
package com.zendedor.promodoro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Parent extends SugarRecord<Parent> {

    @Expose
    @SerializedName("id")
    String remoteId;

    @Expose
    String name;

    @Expose
    String phone;

    @Expose
    String avatar;

    /**
     * The token and its expiry are filled only by fromJson; tokenExpire has no setter.
     */
    String token;

    String tokenExpire;
    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTokenExpire() {
        return tokenExpire;
    }


    /**
     * Returns the first match, or null.
     */
    public static Parent findByRemoteId(String remoteId) {
        Parent parent = null;
        List<Parent> parentList = find(Parent.class, "remote_id = ?", remoteId);
        if (parentList.size() > 0) {
            parent = parentList.get(0);
        }

        return parent;
    }

    /**
     * Reuses the row that matches id or builds a new one, then overwrites all fields. optString
     * returns an empty string when phone, avatar, token or token_expire is absent, while an absent
     * name becomes null. Only a missing id throws; the exception is printed and null is returned.
     */
    public static Parent fromJson (JSONObject jsonObject) {
        Parent parent = null;
        List<Parent> parentList;

        try {
            String id = jsonObject.getString("id");
            parentList = find(Parent.class, "remote_id = ?", id);

            if (parentList != null && parentList.size() == 0) {
                parent = new Parent();

            } else {
                parent = parentList.get(0);
            }

            parent.name = jsonObject.optString("name", null);
            parent.remoteId = jsonObject.getString("id");
            parent.phone = jsonObject.optString("phone");
            parent.avatar = jsonObject.optString("avatar");
            parent.token = jsonObject.optString("token");
            parent.tokenExpire = jsonObject.optString("token_expire");
            parent.save();

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return parent;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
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
}
