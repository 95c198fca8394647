/*
 * Keeps a student level row through SugarRecord, holding the server's id in remoteId (written as
 * "id"), a name, a point count and a level number. The fields are set only through setters, and
 * this class has no lookup by remote id.
 */
package com.zendedor.promodoro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

/**
 * A level that a student reaches with its number of points.
 */
public class StudentLevel extends SugarRecord<StudentLevel> {

    @Expose
    @SerializedName("id")
    String remoteId;

    @Expose
    String name;

    @Expose
    int point;

    @Expose
    int number;

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
