package com.zendedor.promodoro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TodoList extends SugarRecord<TodoList> {

    @Expose
    @SerializedName("id")
    String remoteId;

    @Expose
    @SerializedName("local_id")
    Long id;

    @Expose
    String todayDate;

    /**
     * Sets only the date; the object is not saved until save is called.
     */
    public TodoList(String todayDate) {
        this.todayDate = todayDate;
    }

    /**
     * fromJson builds instances through this constructor, as does Sugar ORM when loading rows.
     */
    public TodoList() {}

    public static TodoList fromJson(JSONObject jsonObject) {
        TodoList todoList = null;
        List<TodoList> todoLists = null;
        String remoteId = null;
        try {
            remoteId = jsonObject.getString("id");
            todoLists = TodoList.findWithQuery(TodoList.class, "Select * from todo_list where remote_id = ?", remoteId);
            if (todoLists != null && todoLists.size() == 0) {
                todoList = new TodoList();
                todoList.setTodayDate(jsonObject.getString("today_date"));
                // Assigned directly because the class has no setter for remoteId.
                todoList.remoteId = remoteId;
                todoList.save();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return todoList;
    }

    public String getTodayDate() {
        return todayDate;
    }

    public void setTodayDate(String todayDate) {
        this.todayDate = todayDate;
    }
}
