/*
 * Drives the student home under Robolectric and checks it end to end. Each test seeds rows into
 * the fake server's tables, logs in with PHONE, acts on the real views, and then checks both the
 * screen and the data stored locally and on the server. The to-do list's swipes and drags call the
 * ItemTouchHelper callback the fragment attached, which is read by reflection, so no touch
 * gestures are needed. Menus go through onMenuItemSelected and dialogs through ShadowAlertDialog.
 * Asynchronous uploads and fetches are awaited with waitUntil, polling the server or local tables
 * before the screen is checked.
 */
package com.zendedor.promodoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zendedor.promodoro.Helper.DateHelper;
import com.zendedor.promodoro.activity.ActivityActivity;
import com.zendedor.promodoro.activity.profile.student.StudentParentActivity;
import com.zendedor.promodoro.activity.student.StudentActivity;
import com.zendedor.promodoro.activity.student.StudentTodoFragment;
import com.zendedor.promodoro.model.ActivityTemplate;
import com.zendedor.promodoro.model.StudentHasActivity;
import com.zendedor.promodoro.model.TimeLine;
import com.zendedor.promodoro.model.TodoActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J5-J9 and J21 (student side): the student home, its to-do list and its tasks. */
public class StudentHomeTest extends AppTest {

    /**
     * The account's phone number; seedStudent stores it on the server row and every logIn here
     * uses it, so the two must match for a seeded student to be found.
     */
    private static final String PHONE = "13800000101";
    /**
     * Computed once when the test instance is built; every comparison with it assumes the date
     * does not change while the test runs.
     */
    private final String today = DateHelper.todayDate();

    // ---- the jobs ----

    @Test
    public void homeShowsTodayListCountersAndPanel() throws Exception {
        // The server row is stored under the returned id, which the time-table and task rows below
        // reference as student_id.
        String id = seedStudent();
        // Type 103 with time 21:30 is the row the panel's finish field is expected to show.
        seedTimeTable(id, "t1", "就寝", "21:30", 0, 103);
        // A status 0 task dated today counts toward the total and the incomplete counter but not
        // toward the completed one.
        seedTask(id, "s1", "111", 0, today);
        StudentActivity home = logIn(PHONE, false, StudentActivity.class);
        settle();
        assertTrue(todo(home) instanceof StudentTodoFragment);
        assertEquals("1", text(home, R.id.textViewTaskTotal));
        assertEquals("0", text(home, R.id.textViewTaskCompleted));
        assertEquals("1", text(home, R.id.textViewTaskIncompleted));
        assertEquals(home.getString(R.string.today), text(home, R.id.textViewTimeLineWeekDay));
        assertEquals("21:30", text(home, R.id.textViewScheduleFinish));
        // Only containment is checked, because the full line also holds string resources, as the
        // template test spells out.
        assertTrue(text(home, R.id.textViewSchoolWork).contains("1"));
        // One task gives one row, so the empty-list placeholder is not shown.
        assertEquals(1, rows(home).size());
        assertTrue(rows(home).get(0).contains("语文作业"));
    }

    @Test
    public void timeTableBecomesTimelineRowsOnceAcrossStarts() throws Exception {
        String id = seedStudent();
        seedTimeTable(id, "t1", "晨读", "06:40", 0, 101);
        seedTimeTable(id, "t2", "放学", "16:30", 1, 102); // deleted: no row
        seedTimeTable(id, "t3", "写完作业", "20:15", 0, 103);
        logIn(PHONE, false, StudentActivity.class);
        // Waits until both rows with type at least 100 exist locally with sync_status 0, the value
        // the loop below also expects of rows whose remote id is on the server; t2 must not yield
        // a third.
        waitUntil(() -> TimeLine.find(TimeLine.class, "type >= ? and sync_status = ?", "100", "0").size() == 2);
        // A restart and return to the home repeats the startup work; the server must still hold
        // two rows afterwards, so the conversion is not done a second time.
        startApp();
        next(main, StudentActivity.class);
        settle();
        assertEquals(2, server.table("time_line").size());
        // Ordered by the time column, so index 0 is the earliest entry, 06:40.
        List<TimeLine> rows = TimeLine.find(TimeLine.class, "type >= ?", new String[]{"100"}, null, "time", null);
        assertEquals(2, rows.size());
        // The time table's HH:mm is stored as today's date plus seconds, e.g. "06:40" becomes
        // today + " 06:40:00".
        assertEquals(today + " 06:40:00", rows.get(0).getTime());
        assertEquals(101, rows.get(0).getType());
        // Only the end is checked, so any prefix the app puts before the time-table name is
        // allowed.
        assertTrue(rows.get(0).getDetail().endsWith("晨读"));
        assertTrue(rows.get(1).getDetail().endsWith("写完作业"));
        // Each local row must point at an existing server row and be left with sync_status 0.
        for (TimeLine row : rows) {
            assertTrue(server.table("time_line").containsKey(row.getRemoteId()));
            assertEquals(Integer.valueOf(0), row.getSyncStatus());
        }
    }

    @Test
    public void arrowsStepBackAndForward() throws Exception {
        String id = seedStudent();
        // Dated one day back, so today's counters start at 0 and only the left arrow reveals the
        // task.
        seedTask(id, "s1", "121", 0, DateHelper.getNumOfDayBeforeToday(-1));
        StudentActivity home = logIn(PHONE, false, StudentActivity.class);
        settle();
        assertEquals("0", text(home, R.id.textViewTaskTotal));
        // One step back shows yesterday's label, list and counters.
        click(home, R.id.imageViewLeft);
        assertEquals(home.getString(R.string.yesterday), text(home, R.id.textViewTimeLineWeekDay));
        assertEquals("1", text(home, R.id.textViewTaskTotal));
        assertTrue(rows(home).get(0).contains("数学作业"));
        // A past day's list is drawn at half opacity; back on today, further down, it returns to
        // full.
        assertEquals(0.5f, home.findViewById(R.id.todoList).getAlpha(), 0.01);
        click(home, R.id.imageViewLeft);
        // Two days back the header shows the weekday name from DateHelper instead of a fixed
        // label.
        assertEquals(DateHelper.dayOfWeekBeforeToday(-2), text(home, R.id.textViewTimeLineWeekDay));
        // Two steps forward undo the two steps back, landing on today with its empty list.
        click(home, R.id.imageViewRight);
        click(home, R.id.imageViewRight);
        assertEquals(home.getString(R.string.today), text(home, R.id.textViewTimeLineWeekDay));
        assertEquals("0", text(home, R.id.textViewTaskTotal));
        assertEquals(1f, home.findViewById(R.id.todoList).getAlpha(), 0.01);
    }

    @Test
    public void taskAddedFromCatalogueIsListedAndSynced() throws Exception {
        // No student is seeded, so the server has no task and the list starts empty.
        StudentActivity home = logIn(PHONE, false, StudentActivity.class);
        settle();
        ActivityActivity catalogue = openCatalogue(home);
        pick(catalogue, "英语作业");
        // Adding closes the catalogue, and the upload runs asynchronously; waitUntil polls the
        // server until the row arrives.
        click(catalogue, R.id.buttonAddActivity);
        assertTrue(catalogue.isFinishing());
        waitUntil(() -> server.table("task").size() == 1);
        settle();
        // The server's only task row; its id must become the remote id of the single local row.
        JSONObject task = server.table("task").values().iterator().next();
        assertEquals("131", task.getString("activity_id"));
        assertEquals(today, task.getString("today_date"));
        StudentHasActivity local = StudentHasActivity.listAll(StudentHasActivity.class).get(0);
        assertEquals(task.getString("id"), local.getRemoteId());
        assertEquals(0, (int) local.getSyncStatus());
        assertEquals(1, rows(home).size());
        assertTrue(rows(home).get(0).contains("英语作业"));
        assertEquals("1", text(home, R.id.textViewTaskTotal));
        // Adding to a day with no tasks logs one timeline row of type 30; compare the type 31 case
        // in catalogueSkipsTasksAlreadyListedAndLogsAnUpdatedPlan.
        assertEquals(1, TimeLine.find(TimeLine.class, "type = ?", "30").size());
    }

    @Test
    public void swipedTaskDisappearsAndServerMarksItDeleted() throws Exception {
        String id = seedStudent();
        // Status 0 dated today, the case onlyNotStartedTasksOfTodayCanBeSwiped shows to be
        // swipeable.
        seedTask(id, "s1", "111", 0, today);
        StudentActivity home = logIn(PHONE, false, StudentActivity.class);
        settle();
        swipe(home, 0);
        // The swipe does not remove the server row but sets its status to 4; the wait polls until
        // that update has been applied.
        waitUntil(() -> server.table("task").get("s1").getInt("status") == 4);
        settle();
        assertEquals(4, server.lastRequest("delete_task").getInt("status"));
        assertEquals("0", text(home, R.id.textViewTaskTotal));
        // With no task left the list shows a single placeholder row carrying the add_new_activity
        // text.
        assertEquals(home.getString(R.string.add_new_activity), rows(home).get(0));
        // The local row is kept as well, with status 4 and sync_status 0, and one timeline row of
        // type 4 is logged for the deletion.
        StudentHasActivity local = StudentHasActivity.listAll(StudentHasActivity.class).get(0);
        assertEquals(4, (int) local.getStatus());
        assertEquals(0, (int) local.getSyncStatus());
        assertEquals(1, TimeLine.find(TimeLine.class, "type = ?", "4").size());
    }

    @Test
    public void dragReordersTheList() throws Exception {
        String id = seedStudent();
        seedTask(id, "s1", "111", 0, today);
        seedTask(id, "s2", "321", 0, today);
        StudentActivity home = logIn(PHONE, false, StudentActivity.class);
        settle();
        // Before the drag, the first seeded task is on top.
        assertTrue(rows(home).get(0).contains("语文作业"));
        RecyclerView list = home.findViewById(R.id.todoList);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        // onMove is called on the fragment's callback directly with the holders at positions 0 and
        // 1, skipping touch handling; it must return true to accept the move.
        assertTrue(touch(list).onMove(list, first, list.findViewHolderForAdapterPosition(1)));
        settle();
        // After the move the two rows have swapped places.
        assertTrue(rows(home).get(0).contains("跳绳"));
        assertTrue(rows(home).get(1).contains("语文作业"));
    }

    @Test
    public void listSavedAsTemplateLoadsBackAsTasksWithCountersAndPanel() throws Exception {
        String id = seedStudent();
        seedTask(id, "s1", "111", 0, today);
        seedTask(id, "s2", "321", 0, today);
        seedTask(id, "s3", "131", 0, today);
        StudentActivity home = logIn(PHONE, false, StudentActivity.class);
        settle();
        // With no template yet, the list's single placeholder row can be neither tapped nor swiped,
        // and confirming loads nothing.
        menu(home, R.id.action_load_todo);
        // The alert just opened by the load menu item, before any template exists.
        AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
        RecyclerView empty = none.findViewById(R.id.templateList);
        // Laid out by hand so the dialog's list has a child to query.
        layout(empty);
        // Zero swipe directions: the placeholder row cannot be swiped.
        assertEquals(0, swipeDirs(empty, 0));
        empty.getChildAt(0).findViewById(R.id.templateHolder).performClick();
        // Tapping the placeholder and confirming must not throw, even though there is nothing to
        // load.
        none.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        menu(home, R.id.action_save_todo);
        // The name typed here is the one read back from ActivityTemplate after saving.
        AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) save.findViewById(R.id.editTextTemplateName)).setText("周一");
        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Saving stores exactly one template, under the typed name.
        assertEquals(1, ActivityTemplate.listAll(ActivityTemplate.class).size());
        assertEquals("周一", ActivityTemplate.listAll(ActivityTemplate.class).get(0).getName());

        // Position 0 each time, because every swipe removes the top row and the next one moves up;
        // three swipes empty the list.
        swipe(home, 0);
        swipe(home, 0);
        swipe(home, 0);
        settle();
        assertEquals("0", text(home, R.id.textViewTaskTotal));
        // With no task, the school-work line falls back to the add_new_activity text.
        assertEquals(home.getString(R.string.add_new_activity), text(home, R.id.textViewSchoolWork));

        menu(home, R.id.action_load_todo);
        AlertDialog load = ShadowAlertDialog.getLatestAlertDialog();
        RecyclerView templates = load.findViewById(R.id.templateList);
        layout(templates);
        assertEquals("周一", ((TextView) templates.getChildAt(0).findViewById(R.id.textViewTemplateName)).getText().toString());
        // Tapping the row selects the template that the positive button then loads.
        templates.getChildAt(0).findViewById(R.id.templateHolder).performClick();
        load.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        List<String> shown = rows(home);
        // All three saved tasks come back, in the order asserted below.
        assertEquals(3, shown.size());
        assertTrue(shown.get(0).contains("语文作业"));
        assertTrue(shown.get(1).contains("英语作业"));
        assertTrue(shown.get(2).contains("跳绳"));
        assertEquals("3", text(home, R.id.textViewTaskTotal));
        assertEquals("0", text(home, R.id.textViewTaskCompleted));
        assertEquals("3", text(home, R.id.textViewTaskIncompleted));
        // With tasks present, the line is incomplete_task, the count and item, joined by single
        // spaces.
        assertEquals(home.getString(R.string.incomplete_task) + " 3 " + home.getString(R.string.item),
                text(home, R.id.textViewSchoolWork));
    }

    @Test
    public void refreshBringsServerRowsTheDeviceLacks() throws Exception {
        StudentActivity home = logIn(PHONE, false, StudentActivity.class);
        settle();
        // The id of the account just logged in, read from MainActivity's static currentStudent, so
        // rows seeded now belong to it.
        String id = com.zendedor.promodoro.activity.MainActivity.currentStudent.getRemoteId();
        // Seeded after the login, so the device lacks this task and the timeline row below until
        // the refresh fetches them.
        seedTask(id, "s9", "211", 0, today);
        server.table("time_line").put("l9", new JSONObject().put("id", "l9").put("student_id", id)
                .put("detail", "来自服务器").put("time", today + " 08:00:00").put("type", 20));
        assertTrue(home.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh)));
        waitUntil(() -> StudentHasActivity.find(StudentHasActivity.class, "remote_id = ?", "s9").size() == 1);
        settle();
        // The refresh asked get_student_data for this student's data.
        assertEquals(id, server.lastRequest("get_student_data").getString("student_id"));
        assertTrue(rows(home).get(0).contains("课外阅读"));
        assertEquals(1, TimeLine.find(TimeLine.class, "remote_id = ?", "l9").size());
        // Whatever dialog was shown last must be closed once the refresh has finished.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void studentWithoutParentIsAskedToAddOneOnce() throws Exception {
        StudentActivity home = logIn(PHONE, false, StudentActivity.class);
        // Right after logging in without a linked parent, the latest alert asks to add one.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.add_parent), shadowOf(ask).getTitle().toString());
        // Confirming leads on to StudentParentActivity.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(home, StudentParentActivity.class);
        // Cleared so that any alert found after the restart must be a new one.
        ShadowAlertDialog.reset();
        startApp();
        next(main, StudentActivity.class);
        // No alert at all on the second start, so the question is asked only once.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    // ---- rules and branches ----

    @Test
    public void studentWithParentIsNotAsked() throws Exception {
        String id = seedStudent();
        // A parent account on the server, with empty token fields.
        server.table("parent").put("p1", new JSONObject().put("id", "p1").put("phone", "13900000101")
                .put("avatar", JSONObject.NULL).put("token", "").put("token_expire", ""));
        // The link table is keyed "parent|student"; this row links p1 to the seeded student.
        server.table("link").put("p1|" + id, new JSONObject().put("parent_id", "p1").put("student_id", id));
        StudentActivity home = logIn(PHONE, false, StudentActivity.class);
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // Passes with no dialog, a dialog without a title, or one with another title; only the
        // add_parent question fails it.
        assertTrue(latest == null || shadowOf(latest).getTitle() == null
                || !home.getString(R.string.add_parent).equals(shadowOf(latest).getTitle().toString()));
    }

    @Test
    public void onlyNotStartedTasksOfTodayCanBeSwiped() throws Exception {
        String id = seedStudent();
        // Status 1 dated today: already started, so it must not be swipeable.
        seedTask(id, "s1", "111", 1, today);
        // Status 0 but dated yesterday, so only the left arrow shows it, and it must not be
        // swipeable either.
        seedTask(id, "s2", "121", 0, DateHelper.getNumOfDayBeforeToday(-1));
        StudentActivity home = logIn(PHONE, false, StudentActivity.class);
        settle();
        RecyclerView list = home.findViewById(R.id.todoList);
        // Zero swipe directions for today's started task.
        assertEquals(0, swipeDirs(list, 0));
        click(home, R.id.imageViewLeft);
        // Laid out again after the day changes, so position 0 holds that day's row.
        layout(list);
        assertEquals(0, swipeDirs(list, 0));
        click(home, R.id.imageViewRight);
        layout(list);
        assertEquals(0, swipeDirs(list, 0));
        // No swipe took place, so no delete request reached the server.
        assertNull(server.lastRequest("delete_task"));
    }

    @Test
    public void unsyncedTaskIsDeletedLocallyWithoutRequest() throws Exception {
        StudentActivity home = logIn(PHONE, false, StudentActivity.class);
        settle();
        // Clearing the active network keeps the new task from being uploaded.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityActivity catalogue = openCatalogue(home);
        pick(catalogue, "练琴");
        click(catalogue, R.id.buttonAddActivity);
        settle();
        StudentHasActivity task = StudentHasActivity.listAll(StudentHasActivity.class).get(0);
        // The task never reached the server: it has no remote id and sync_status 1.
        assertNull(task.getRemoteId());
        assertEquals(1, (int) task.getSyncStatus());
        todoFragment(home).refresh(); // as the home's onResume does on the way back
        swipe(home, 0);
        settle();
        // A task with no remote id is removed from the local table outright, and neither sync_task
        // nor delete_task is sent.
        assertEquals(0, StudentHasActivity.listAll(StudentHasActivity.class).size());
        assertNull(server.lastRequest("sync_task"));
        assertNull(server.lastRequest("delete_task"));
    }

    @Test
    public void catalogueSkipsTasksAlreadyListedAndLogsAnUpdatedPlan() throws Exception {
        String id = seedStudent();
        seedTask(id, "s1", "111", 0, today);
        StudentActivity home = logIn(PHONE, false, StudentActivity.class);
        settle();
        ActivityActivity catalogue = openCatalogue(home);
        // A task already on today's list shows in the catalogue as checked and disabled.
        CheckBox listed = checkBox(catalogue, "语文作业");
        assertTrue(listed.isChecked());
        assertTrue(!listed.isEnabled());
        // Only 跳绳 is new, so the server ends with two tasks: the seeded one plus this one.
        pick(catalogue, "语文作业");
        pick(catalogue, "跳绳");
        click(catalogue, R.id.buttonAddActivity);
        waitUntil(() -> server.table("task").size() == 2);
        settle();
        assertEquals("2", text(home, R.id.textViewTaskTotal));
        // Adding to a list that already has tasks logs a type 31 row and no type 30 row.
        assertEquals(0, TimeLine.find(TimeLine.class, "type = ?", "30").size());
        assertEquals(1, TimeLine.find(TimeLine.class, "type = ?", "31").size());
    }

    @Test
    public void activityDeletedFromTheCatalogueAfterBeingCheckedIsNotAdded() throws Exception {
        StudentActivity home = logIn(PHONE, false, StudentActivity.class);
        settle();
        // Clearing is_reserved on this activity is what lets the catalogue delete it through its
        // state image below.
        TodoActivity own = TodoActivity.find(TodoActivity.class, "name = ?", "跳绳").get(0);
        own.setIsReserved(0);
        own.save();
        ActivityActivity catalogue = openCatalogue(home);
        // Checked first, then deleted through the state image next to its checkbox and the alert
        // that image opens.
        pick(catalogue, "跳绳");
        ((View) checkBox(catalogue, "跳绳").getParent()).findViewById(R.id.activityStateImage).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(catalogue, R.id.buttonAddActivity);
        settle();
        // Adding after the deletion creates no task for the removed activity.
        assertEquals(0, StudentHasActivity.listAll(StudentHasActivity.class).size());
    }

    // ---- helpers ----

    /** Makes the account on the server ahead of the login, so rows can name the student. */
    private String seedStudent() throws Exception {
        // The student row is stored under id "77" with PHONE, so logging in with PHONE reaches it.
        server.table("student").put("77", new JSONObject().put("id", "77").put("phone", PHONE));
        return "77";
    }

    /**
     * Stores a time-table row. State 1 marks an entry the timeline test expects to yield no row,
     * the timeline type goes into time_line_type, and the row's own type stays 0.
     */
    private void seedTimeTable(String studentId, String id, String name, String time, int state, int type) throws Exception {
        server.table("time_table").put(id, new JSONObject().put("id", id).put("student_id", studentId)
                .put("name", name).put("time_line", time).put("is_reserved", 0).put("state", state)
                .put("type", 0).put("time_line_type", type));
    }

    /**
     * Stores a task; day fills today_date, which decides whose list shows the task, and
     * create_time is fixed at 07:00 of that day.
     */
    private void seedTask(String studentId, String id, String activityId, int status, String day) throws Exception {
        server.table("task").put(id, new JSONObject().put("id", id).put("student_id", studentId)
                .put("activity_id", activityId).put("status", status).put("create_time", day + " 07:00:00")
                .put("today_date", day));
    }

    /**
     * Whatever fragment currently occupies container_body, or null if there is none.
     */
    private Fragment todo(StudentActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    /**
     * Throws ClassCastException if a page other than the to-do list is shown.
     */
    private StudentTodoFragment todoFragment(StudentActivity home) {
        return (StudentTodoFragment) todo(home);
    }

    /**
     * Lays the list out first so its children match the current data, then reads each row's
     * activityName; rows outside the laid-out area are not included.
     */
    private List<String> rows(StudentActivity home) {
        RecyclerView list = home.findViewById(R.id.todoList);
        layout(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.activityName)).getText().toString());
        }
        return texts;
    }

    /**
     * Routes the item through onMenuItemSelected with the options-panel feature, as a menu tap
     * does, then idles the main looper so work posted by the handler finishes before the caller
     * looks.
     */
    private void menu(StudentActivity home, int id) {
        home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(id));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Lays out the catalogue's decor view so checkBox can find its rows.
     */
    private ActivityActivity openCatalogue(StudentActivity home) {
        menu(home, R.id.action_add_task);
        ActivityActivity catalogue = next(home, ActivityActivity.class);
        layout(catalogue.getWindow().getDecorView());
        return catalogue;
    }

    /**
     * Scans every RecyclerView child of the category container for a row whose activityName
     * checkbox has exactly this text; only laid-out rows are searched, and a miss fails the test
     * naming the activity.
     */
    private CheckBox checkBox(ActivityActivity catalogue, String name) {
        ViewGroup container = catalogue.findViewById(R.id.activityCategoryContainer);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof RecyclerView) {
                RecyclerView list = (RecyclerView) container.getChildAt(i);
                for (int j = 0; j < list.getChildCount(); j++) {
                    CheckBox box = list.getChildAt(j).findViewById(R.id.activityName);
                    if (name.equals(box.getText().toString())) {
                        return box;
                    }
                }
            }
        }
        throw new AssertionError("not in the catalogue: " + name);
    }

    /**
     * One click toggles the box, so calling this twice on the same name leaves it as it was.
     */
    private void pick(ActivityActivity catalogue, String name) {
        checkBox(catalogue, name).performClick();
    }

    /** The callback the fragment installed on its list, through the list's ItemTouchHelper. */
    private ItemTouchHelper.Callback touch(RecyclerView list) throws Exception {
        // attachToRecyclerView registers the helper as an item decoration, which is how it is
        // found here; its callback sits in the private mCallback field, read by reflection because
        // the class offers no getter.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
                field.setAccessible(true);
                return (ItemTouchHelper.Callback) field.get(list.getItemDecorationAt(i));
            }
        }
        throw new AssertionError("no ItemTouchHelper");
    }

    private int swipeDirs(RecyclerView list, int position) throws Exception {
        int flags = touch(list).getMovementFlags(list, list.findViewHolderForAdapterPosition(position));
        // getMovementFlags packs one byte per action state, with bits 8 to 15 holding the swipe
        // directions; e.g. LEFT (4) alone puts 4 << 8 = 1024 there, and (1024 >> 8) & 0xff returns
        // 4, while 0 means no swipe.
        return (flags >> 8) & 0xff;
    }

    /**
     * Fails unless LEFT is exactly the allowed swipe direction, then calls onSwiped as if the row
     * were swiped left and idles the main looper so the resulting updates run.
     */
    private void swipe(StudentActivity home, int position) throws Exception {
        RecyclerView list = home.findViewById(R.id.todoList);
        layout(list);
        assertEquals(ItemTouchHelper.LEFT, swipeDirs(list, position));
        touch(list).onSwiped(list.findViewHolderForAdapterPosition(position), ItemTouchHelper.LEFT);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
