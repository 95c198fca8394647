/*
 * Checks three model behaviours that the REST tasks rely on, with Robolectric providing the
 * Android runtime. Importing a Student whose remote id is already known updates that row rather
 * than adding a second one. A saved StudentHasActivity serialises its student under that student's
 * remote id. Importing the same grade-to-subcategory link twice leaves one row. Each test builds
 * its input from JSON literals and checks the local store with listAll, find and getId.
 */
package com.zendedor.promodoro.RestAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zendedor.promodoro.model.ActivitySubCategory;
import com.zendedor.promodoro.model.Grade;
import com.zendedor.promodoro.model.GradeHasActivitySubCategory;
import com.zendedor.promodoro.model.Student;
import com.zendedor.promodoro.model.StudentHasActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The models as the REST tasks use them. */
@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    @Test
    public void studentFromJsonUpdatesTheRowOfAKnownRemoteId() throws Exception {
        // The first import stores remote id "r7" with a nick name and 3 points.
        Student first = Student.fromJson(new JSONObject("{\"id\":\"r7\",\"phone\":\"13800000001\",\"nick_name\":\"小明\",\"point\":3}"));
        // The second import repeats "r7" with 5 points and a null nick name. The asserts below
        // expect the same local row, 5 points and no nick name, so a JSON null clears the field
        // instead of keeping the old value.
        Student again = Student.fromJson(new JSONObject("{\"id\":\"r7\",\"phone\":\"13800000001\",\"nick_name\":null,\"point\":5}"));
        assertEquals(1, Student.listAll(Student.class).size());
        assertEquals(first.getId(), again.getId());
        Student stored = Student.findByRemoteId("r7");
        assertEquals(5, stored.getPoint());
        assertNull(stored.getNickName());
    }

    @Test
    public void taskSerialisesWithItsStudentsId() throws Exception {
        StudentHasActivity task = new StudentHasActivity();
        // The student is built from only an id and a phone, so "r7" is the only id it has to offer
        // when serialised.
        task.setStudent(Student.fromJson(new JSONObject("{\"id\":\"r7\",\"phone\":\"13800000001\"}")));
        task.save();
        // The Gson of the REST tasks: without the exclusion strategy, SugarRecord's id would clash
        // with the task's own "id".
        JSONObject json = new JSONObject(new BaseRestAsyncTask(null, null).gson.toJson(task));
        // Both serialisations must give "r7", the remote id, as the nested student's "id", not its
        // local row id.
        assertEquals("r7", json.getJSONObject("student").getString("id"));
        assertEquals("r7", new JSONObject(task.toJson()).getJSONObject("student").getString("id"));
    }

    @Test
    public void gradeLinkImportedTwiceIsStoredOnce() throws Exception {
        // The grade and the subcategory are saved first with their remote ids, so that fromJson
        // can resolve "grade_id" and "activity_sub_category_id" to existing rows.
        Grade grade = new Grade();
        grade.setRemoteId("g8");
        grade.save();
        ActivitySubCategory subCategory = new ActivitySubCategory();
        subCategory.setRemoteId("s5");
        subCategory.save();
        JSONObject link = new JSONObject("{\"grade_id\":\"g8\",\"activity_sub_category_id\":\"s5\"}");
        GradeHasActivitySubCategory first = GradeHasActivitySubCategory.fromJson(link);
        // The second import of the same JSON returns the row of the first.
        assertEquals(first.getId(), GradeHasActivitySubCategory.fromJson(link).getId());
        assertEquals(1, GradeHasActivitySubCategory.listAll(GradeHasActivitySubCategory.class).size());
    }
}
