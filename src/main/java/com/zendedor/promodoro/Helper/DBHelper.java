package com.zendedor.promodoro.Helper;

import com.zendedor.promodoro.model.ActivityCategory;
import com.zendedor.promodoro.model.ActivitySubCategory;
import com.zendedor.promodoro.model.ActivityTemplate;
import com.zendedor.promodoro.model.City;
import com.zendedor.promodoro.model.District;
import com.zendedor.promodoro.model.Grade;
import com.zendedor.promodoro.model.GradeHasActivitySubCategory;
import com.zendedor.promodoro.model.GradeLevel;
import com.zendedor.promodoro.model.Parent;
import com.zendedor.promodoro.model.Province;
import com.zendedor.promodoro.model.Redeem;
import com.zendedor.promodoro.model.RewardPlan;
import com.zendedor.promodoro.model.Student;
import com.zendedor.promodoro.model.StudentHasActivity;
import com.zendedor.promodoro.model.StudentLevel;
import com.zendedor.promodoro.model.TimeLine;
import com.zendedor.promodoro.model.TimeTable;
import com.zendedor.promodoro.model.TodoActivity;
import com.zendedor.promodoro.model.TodoList;
import com.zendedor.promodoro.model.Tomato;

public class DBHelper {

    /**
     * Delete all local data
     */
    public static void cleanDBAll() {
        // Each line empties one table in turn with no transaction opened here, so an exception
        // partway stops the remaining deletes and leaves the earlier tables already empty.
        Redeem.deleteAll(Redeem.class);
        RewardPlan.deleteAll(RewardPlan.class);
        TimeTable.deleteAll(TimeTable.class);
        District.deleteAll(District.class);
        City.deleteAll(City.class);
        Province.deleteAll(Province.class);
        Tomato.deleteAll(Tomato.class);
        TimeLine.deleteAll(TimeLine.class);
        StudentHasActivity.deleteAll(StudentHasActivity.class);
        ActivityTemplate.deleteAll(ActivityTemplate.class);
        TodoActivity.deleteAll(TodoActivity.class);
        TodoList.deleteAll(TodoList.class);
        GradeHasActivitySubCategory.deleteAll(GradeHasActivitySubCategory.class);
        Grade.deleteAll(Grade.class);
        GradeLevel.deleteAll(GradeLevel.class);
        ActivitySubCategory.deleteAll(ActivitySubCategory.class);
        ActivityCategory.deleteAll(ActivityCategory.class);
        Student.deleteAll(Student.class);
        Parent.deleteAll(Parent.class);
        StudentLevel.deleteAll(StudentLevel.class);
    }

    /**
     * Delete the personal local data
     */
    public static void cleanDBPersonal() {
        // Removes eight of the twenty tables cleared by cleanDBAll; location, grade, sub-category,
        // timetable, timeline, reward and redeem tables stay, so ActivitySubCategory rows outlive
        // the ActivityCategory rows deleted here.
        ActivityCategory.deleteAll(ActivityCategory.class);
        ActivityTemplate.deleteAll(ActivityTemplate.class);
        Parent.deleteAll(Parent.class);
        Student.deleteAll(Student.class);
        StudentHasActivity.deleteAll(StudentHasActivity.class);
        TodoActivity.deleteAll(TodoActivity.class);
        TodoList.deleteAll(TodoList.class);
        Tomato.deleteAll(Tomato.class);
    }
}
