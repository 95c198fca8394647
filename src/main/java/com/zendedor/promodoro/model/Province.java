/*
 * Keeps a province row through SugarRecord, holding the server's id in remoteId, which Gson names
 * "id". fromJson turns a server object into a saved row: it finds an existing row by remote id or
 * creates one, then overwrites the name and saves.
 */
package com.zendedor.promodoro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Province extends SugarRecord<Province> {

    @Expose
    @SerializedName("id")
    String remoteId;

    @Expose
    String name;

    /**
     * Matches on remote id and rewrites the name on every call. Returns null if "id" is missing.
     */
    public static Province fromJson(JSONObject jsonObject) {
        Province province = null;
        List<Province> provinceList;

        try {
            String id = jsonObject.getString("id");
            // Sugar maps remoteId to the remote_id column.
            provinceList = find(Province.class, "remote_id = ?", id);

            if (provinceList.size() == 0) {
                province = new Province();
                province.setRemoteId(id);
            } else {
                // If several rows share the remote id, the first one found is updated.
                province = provinceList.get(0);
            }

            // A missing "name" throws here after a new province was made but before save. The
            // caught exception then returns that unsaved object, not null.
            province.setName(jsonObject.getString("name"));
            province.save();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return province;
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
