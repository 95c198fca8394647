/*
 * Keeps a school row through SugarRecord, with the server's id in remoteId (written as "id" by
 * Gson) and a name. The selected flag marks the school in a choice list without touching the
 * table.
 */
package com.zendedor.promodoro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

public class School extends SugarRecord<School> {

    @Expose
    @SerializedName("id")
    String remoteId;

    @Expose
    String name;

    /**
     * Not stored in the table. The selection exists only on the in-memory object.
     */
    @Ignore boolean selected = false;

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

    /**
     * A school loaded from the table always starts unselected, since the flag is only set on the
     * object.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
