/*
 * Stores a city tied to its Province and imports or refreshes it from server JSON. fromJson
 * resolves the province by remote id first, so provinces must be imported before cities.
 * District.fromJson in turn needs the city row saved here.
 */
package com.zendedor.promodoro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * id INT NOT NULL,
 * FK_province_id INT NULL,
 * name VARCHAR(255) NULL,
 * gid VARCHAR(255) NULL,
 */

public class City extends SugarRecord<City> {

    @Expose
    Province province;

    @Expose
    @SerializedName("id")
    String remoteId;

    @Expose
    String name;

    /**
     * Upserts by remote id, rewriting name and province on each call for both new and existing
     * rows. A missing province or key is caught and printed, and null is returned; in either case
     * nothing is saved.
     */
    public static City fromJson(JSONObject jsonObject) {

        City city = null;
        List<City> cityList;

        try {
            List<Province> provinceList = Province.find(Province.class,
                    "remote_id = ?", jsonObject.getString("province_id"));

            if (provinceList.size() > 0) {

                String id = jsonObject.getString("id");
                cityList = findWithQuery(City.class, "Select * from city where remote_id = ?", id);
                // Only a new row gets its remote id set here. An existing row keeps its id and
                // local key, so save updates it.
                if (cityList != null && cityList.size() == 0) {
                    city = new City();
                    city.setRemoteId(id);
                } else {
                    city = cityList.get(0);
                }

                city.setName(jsonObject.getString("name"));
                city.setProvince(provinceList.get(0));
                city.save();

            } else {
                throw new JSONException("city province doesn't exist");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return city;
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

    public Province getProvince() {
        return province;
    }

    public void setProvince(Province province) {
        this.province = province;
    }
}
