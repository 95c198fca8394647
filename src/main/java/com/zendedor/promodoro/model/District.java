/*
 * Stores a district tied to a City and imports it from server JSON. It is the last step of the
 * province, city, district chain: fromJson can only save a district once its city row exists.
 * findByRemoteId lets other code look a district up by its server id.
 */
package com.zendedor.promodoro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *   id INT NOT NULL,
 FK_city_id INT NULL,
 name VARCHAR(255) NULL,
 gid VARCHAR(255) NULL
 */

public class District extends SugarRecord<District>{

    @Expose
    String name;

    @Expose
    @SerializedName("id")
    String remoteId;

    @Expose
    City city;

    /**
     * Returns the first row whose remote_id matches, or null when none does.
     */
    public static District findByRemoteId(String remoteId) {
        District district = null;
        List<District> districtList = find(District.class, "remote_id = ?", remoteId);

        if (districtList.size() > 0) {
            district = districtList.get(0);
        }

        return district;
    }

    /**
     * Follows the same upsert pattern as City.fromJson. The city is resolved from city_id, then
     * the district is created or reused by id and gets its city and name overwritten. On a missing
     * city or key the exception is printed rather than thrown, and null comes back with nothing
     * saved.
     */
    public static District fromJson(JSONObject jsonObject) {
        District district = null;
        List<District> districtList;

        try {
            List<City> cityList = City.find(City.class, "remote_id = ?", jsonObject.getString("city_id"));

            if (cityList.size() > 0) {

                String id = jsonObject.getString("id");
                districtList = findWithQuery(District.class, "Select * from district where remote_id = ?", id);
                if (districtList != null && districtList.size() == 0) {
                    district = new District();
                    district.setRemoteId(id);
                } else {
                    district = districtList.get(0);
                }

                district.setCity(cityList.get(0));
                district.setName(jsonObject.getString("name"));
                district.save();

            } else {
                throw new JSONException("city province doesn't exist");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return district;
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

    public City getCity() {
        return city;
    }

    public void setCity(City city) {
        this.city = city;
    }
}
