/*
 * Drives the parent's home screen end to end against the test server: students log in and link the
 * parent by phone, then the parent logs in to see their data. Tests write task and time-line rows
 * straight into the server's tables, then log the parent in again with switchUser so the home
 * loads them at login. The helpers find a student's server id by phone, pick a student in the
 * toolbar spinner and read the rows of the page the shown tab lists. Most helpers call settle so
 * that background loads and posted work finish before the screen is read.
 */
package com.zendedor.promodoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendedor.promodoro.Helper.DateHelper;
import com.zendedor.promodoro.activity.MainActivity;
import com.zendedor.promodoro.activity.SignupActivity;
import com.zendedor.promodoro.activity.help.HelpWebViewActivity;
import com.zendedor.promodoro.activity.help.IntroductionActivity;
import com.zendedor.promodoro.activity.parent.ParentActivity;
import com.zendedor.promodoro.activity.parent.ParentTodoFragment;
import com.zendedor.promodoro.activity.producttour.ProductTourActivity;
import com.zendedor.promodoro.activity.profile.parent.ParentProfileFragment;
import com.zendedor.promodoro.activity.profile.student.StudentParentActivity;
import com.zendedor.promodoro.activity.statistic.StatisticFragment;
import com.zendedor.promodoro.activity.student.StudentActivity;
import com.zendedor.promodoro.activity.timeline.TimeLineFragment;
import com.zendedor.promodoro.model.Student;
import com.zendedor.promodoro.model.StudentHasActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J22, J24 and J21's parent side: the parent's home, its student spinner, tabs and refresh. */
public class ParentHomeTest extends AppTest {

    /**
     * Phones of the two students and the parent; the helpers search the server's student table by
     * these to fill in the ids that seeded rows need.
     */
    private static final String S1 = "13800000011";
    private static final String S2 = "13800000012";
    private static final String P = "13900000011";
    /**
     * Both dates are computed once, when the class loads; seeded rows pair them with a clock time,
     * as in TODAY + " 09:00:00".
     */
    private static final String TODAY = DateHelper.todayDate();
    /**
     * The tests expect this day under the yesterday label after one press of the left arrow from
     * today.
     */
    private static final String YESTERDAY = DateHelper.getNumOfDayBeforeToday(-1);

    // ---- helpers ----

    /** Each student logs in, adds the parent by phone when the home asks, then logs out; the parent logs in. */
    private ParentActivity linkedParentHome(String... students) {
        // Stays null until the first student logs in: that login starts the app from scratch, and
        // each later student switches user from the previous home.
        Activity home = null;
        for (String phone : students) {
            if (home == null) {
                home = logIn(phone, false, StudentActivity.class);
            } else {
                home = switchUser(home, phone, false, StudentActivity.class);
            }
            // After a student logs in, the home shows a dialog; its positive button opens the
            // screen that manages the student's parents.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            StudentParentActivity parents = next(home, StudentParentActivity.class);
            // The add button opens a dialog whose content view is the phone field.
            click(parents, R.id.buttonAddParent);
            AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(add).getView()).setText(P);
            add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The add runs in the background, and this toast marks that it finished, so the next
            // student logs in only after the link exists.
            waitUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        }
        // With no students given, the parent logs in on a fresh start instead of switching from a
        // student's home.
        return home == null ? logIn(P, true, ParentActivity.class)
                : switchUser(home, P, true, ParentActivity.class);
    }

    /** Logs out from a home (result 100, as the settings' logout gives) and logs in as another user. */
    private <T extends Activity> T switchUser(Activity home, String phone, boolean parent, Class<T> type) {
        // The code is set before finish; returnResult reads it from the shadow and hands 100 to
        // MainActivity, which then opens the login screen again.
        home.setResult(100);
        home.finish();
        returnResult(home, main);
        SignupActivity signup = next(main, SignupActivity.class);
        logInOn(signup, phone, parent);
        // The login screen's own result goes back as well, and on it MainActivity opens the home
        // of the expected type.
        returnResult(signup, main);
        return next(main, type);
    }

    /**
     * A linear scan of the server's student table; null when no row has that phone.
     */
    private String idOf(String phone) {
        for (JSONObject student : server.table("student").values()) {
            if (phone.equals(student.optString("phone"))) {
                return student.optString("id");
            }
        }
        return null;
    }

    /** A task as the student's sync_task leaves it on the server. */
    private void serverTask(String id, String phone, String activityId, int status, String day) throws Exception {
        // If idOf returns null, JSONObject.put with a null value drops the key, so the task would
        // carry no student_id. create_time is fixed at 08:00 of the given day, and today_date
        // holds that day.
        server.table("task").put(id, new JSONObject().put("id", id).put("student_id", idOf(phone))
                .put("activity_id", activityId).put("status", status)
                .put("create_time", day + " 08:00:00").put("today_date", day));
    }

    private void serverTimeLine(String id, String phone, String detail, String time) throws Exception {
        // Every seeded time-line row uses type 20 and an empty extra; time is a date with a clock
        // time, such as TODAY + " 09:00:00".
        server.table("time_line").put(id, new JSONObject().put("id", id).put("student_id", idOf(phone))
                .put("detail", detail).put("time", time).put("type", 20).put("extra", ""));
    }

    private Fragment shown(ParentActivity home) {
        // Settles first so that the fragment transaction from a tab click, and the loads it
        // starts, have run; reading earlier could return the previous tab's fragment.
        settle();
        return home.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    private void choose(ParentActivity home, String phone) {
        Spinner spinner = (Spinner) home.findViewById(R.id.toolbar_spinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Spinner items are Student objects. The position whose phone matches is selected;
            // with no match the selection stays as it was.
            if (phone.equals(((Student) spinner.getItemAtPosition(i)).getPhone())) {
                spinner.setSelection(i);
            }
        }
        // The selection's effects run on the looper and in background tasks, so settle lets them
        // finish before the test reads the screen.
        settle();
    }

    /** The texts of the rows the current page of the shown tab lists. */
    private List<String> rows(Activity home, int textId) {
        // The flipper holds one RecyclerView per page, and its last child is taken as the page on
        // screen.
        ViewGroup flipper = (ViewGroup) home.findViewById(R.id.body_flipper);
        RecyclerView list = (RecyclerView) flipper.getChildAt(flipper.getChildCount() - 1);
        // Without a measure and layout, the RecyclerView has no child rows to read.
        layout(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each bound row gives the text of its view with textId; rows lying below the
            // 4000-pixel height used by layout would not be bound and so are missed.
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    // ---- the jobs ----

    @Test
    public void spinnerListsBothLinkedStudents() {
        // Two students link the same parent, so the server holds two links and the spinner has two
        // entries.
        ParentActivity home = linkedParentHome(S1, S2);
        assertEquals(2, server.table("link").size());
        Spinner spinner = (Spinner) home.findViewById(R.id.toolbar_spinner);
        assertEquals(2, spinner.getCount());
        List<String> phones = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            // Drop-down views are built straight from the adapter, so each student's phone is read
            // without opening the spinner.
            View row = spinner.getAdapter().getDropDownView(i, null, spinner);
            phones.add(((TextView) row.findViewById(R.id.textViewPhone)).getText().toString());
        }
        assertTrue(phones.contains(S1) && phones.contains(S2));
    }

    @Test
    public void choosingStudentShowsTheirTodayTodoReadOnly() throws Exception {
        ParentActivity home = linkedParentHome(S1, S2);
        // The server already holds what both students synced; the parent logs in again to load it.
        serverTask("t1", S1, "111", 0, TODAY);
        serverTask("t2", S2, "321", 0, TODAY);
        // S2 gets one task with status 0 and one with status 3. The assertions below count status
        // 3 as completed, which gives 2 in total and 1 completed.
        serverTask("t3", S2, "131", 3, TODAY);
        home = switchUser(home, P, true, ParentActivity.class);

        // Choosing S2 also makes it MainActivity's current student, which the next assertion
        // checks.
        choose(home, S2);
        assertTrue(shown(home) instanceof ParentTodoFragment);
        assertEquals(S2, MainActivity.currentStudent.getPhone());
        assertEquals("2", text(home, R.id.textViewTaskTotal));
        assertEquals("1", text(home, R.id.textViewTaskCompleted));
        assertEquals(home.getString(R.string.today), text(home, R.id.textViewTimeLineWeekDay));
        // Two rows, one for each of S2's tasks; the names checked are those the app shows for the
        // seeded activity ids, and the absent name must not be among them.
        List<String> rows = rows(home, R.id.activityName);
        assertEquals(2, rows.size());
        assertTrue(rows.contains("运动(兴趣爱好) - 跳绳"));
        assertFalse(rows.contains("语文(学校作业) - 语文作业"));

        // Read-only: the task button of a planned task does nothing for a parent.
        ViewGroup flipper = (ViewGroup) home.findViewById(R.id.body_flipper);
        // Here the flipper's first child is read directly, and the button in its first row is
        // tried.
        RecyclerView list = (RecyclerView) flipper.getChildAt(0);
        View button = list.getChildAt(0).findViewById(R.id.stateImageButton);
        // For a parent the button is not clickable. Clicking it anyway starts no activity and
        // leaves the local copy of t2 at status 0.
        assertFalse(button.isClickable());
        button.performClick();
        settle();
        assertNull(shadowOf(home).getNextStartedActivity());
        // The local row is found by its server id, which is kept in remote_id.
        assertEquals(0, (int) StudentHasActivity.find(StudentHasActivity.class, "remote_id = ?", "t2").get(0).getStatus());
    }

    @Test
    public void arrowsStepThroughTheLastDays() throws Exception {
        ParentActivity home = linkedParentHome(S1);
        serverTask("t1", S1, "111", 0, TODAY);
        serverTask("t2", S1, "211", 3, YESTERDAY);
        serverTask("t3", S1, "311", 3, YESTERDAY);
        home = switchUser(home, P, true, ParentActivity.class);
        shown(home);

        // Today has one task and yesterday has two, so the total shows which day is on screen: one
        // step back gives 2 and lists a row from yesterday's tasks.
        click(home, R.id.imageViewLeft);
        assertEquals(home.getString(R.string.yesterday), text(home, R.id.textViewTimeLineWeekDay));
        assertEquals("2", text(home, R.id.textViewTaskTotal));
        assertTrue(rows(home, R.id.activityName).contains("阅读(课外学习) - 课外阅读"));

        // The right arrow returns to today, with a total of 1 and a single row.
        click(home, R.id.imageViewRight);
        assertEquals(home.getString(R.string.today), text(home, R.id.textViewTimeLineWeekDay));
        assertEquals("1", text(home, R.id.textViewTaskTotal));
        assertEquals(1, rows(home, R.id.activityName).size());
    }

    @Test
    public void timelineAndStatisticsShowTheChosenStudentsDay() throws Exception {
        ParentActivity home = linkedParentHome(S1, S2);
        // Each student has a time-line entry for today, and S2 also has a task with status 3,
        // which the statistics tab counts.
        serverTimeLine("l1", S1, "S1 tomato", TODAY + " 09:00:00");
        serverTimeLine("l2", S2, "S2 tomato", TODAY + " 10:00:00");
        serverTask("t1", S2, "121", 3, TODAY);
        home = switchUser(home, P, true, ParentActivity.class);
        // S2 is chosen before the tab changes, and the following tabs show S2's data.
        choose(home, S2);

        click(home, R.id.buttonTimeLine);
        assertTrue(shown(home) instanceof TimeLineFragment);
        // Only S2's entry is listed, so the time line follows the chosen student.
        List<String> details = rows(home, R.id.textViewDetail);
        assertTrue(details.contains("S2 tomato"));
        assertFalse(details.contains("S1 tomato"));

        // The statistics tab shows the same total and completed counters; S2's single task with
        // status 3 gives 1 and 1.
        click(home, R.id.buttonStatistic);
        assertTrue(shown(home) instanceof StatisticFragment);
        assertEquals("1", text(home, R.id.textViewTaskTotal));
        assertEquals("1", text(home, R.id.textViewTaskCompleted));
    }

    @Test
    public void refreshBringsWhatTheStudentSyncedSince() throws Exception {
        ParentActivity home = linkedParentHome(S1);
        shown(home);
        // With no tasks seeded yet, today's total starts at 0.
        assertEquals("0", text(home, R.id.textViewTaskTotal));

        // This task is added after the parent's login, so it reaches the home through the refresh
        // below.
        serverTask("t9", S1, "221", 0, TODAY);
        // The menu handler is called directly with a fake item. The refresh shows a waiting
        // dialog, and the test waits until that dialog closes.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        settle();
        // The request sent for the refresh carries the parent's server id.
        JSONObject request = server.lastRequest("get_student_data");
        assertEquals(MainActivity.currentParent.getRemoteId(), request.getString("parent_id"));
        // The task is now stored locally, counted in the total, and listed by its activity's name.
        assertEquals(1, StudentHasActivity.find(StudentHasActivity.class, "remote_id = ?", "t9").size());
        assertEquals("1", text(home, R.id.textViewTaskTotal));
        assertTrue(rows(home, R.id.activityName).contains("练习(课外学习) - 练字"));
    }

    @Test
    public void knowledgeTabOpensHelpPages() {
        ParentActivity home = linkedParentHome(S1);
        click(home, R.id.buttonKnowledge);
        assertTrue(shown(home) instanceof ParentProfileFragment);

        // This row starts the help page directly; click has already settled, so the intent is read
        // at once.
        click(home, R.id.tableRowCommonQuestion);
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(HelpWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("urlPath").endsWith("common.htm"));
        // The help activity is built from that intent to check that it takes its title and loads
        // the URL it was given.
        HelpWebViewActivity help = org.robolectric.Robolectric.buildActivity(HelpWebViewActivity.class, page).setup().get();
        assertEquals(home.getString(R.string.promodoro_common_question), help.getTitle().toString());
        assertEquals(page.getStringExtra("urlPath"), shadowOf((android.webkit.WebView) help.findViewById(R.id.webViewHelp)).getLastLoadedUrl());

        // The other two rows start their own screens; next waits for each one and checks its
        // class.
        click(home, R.id.tableRowPromdoroIntroduction);
        assertNotNull(next(home, IntroductionActivity.class));
        click(home, R.id.tableRowHowToUse);
        assertNotNull(next(home, ProductTourActivity.class));
    }

    @Test
    public void leavingKnowledgeTabUploadsParentInfo() {
        ParentActivity home = linkedParentHome(S1);
        click(home, R.id.buttonKnowledge);
        shown(home);
        // Entering the tab sends nothing; the upload comes when the parent leaves the tab.
        assertNull(server.lastRequest("update_parent_info"));
        click(home, R.id.buttonTodoList);
        // The upload runs in the background, so the test waits for the request to arrive.
        waitUntil(() -> server.lastRequest("update_parent_info") != null);
        JSONObject sent = server.lastRequest("update_parent_info");
        // The request carries the parent's server id and phone.
        assertEquals(MainActivity.currentParent.getRemoteId(), sent.optString("id"));
        assertEquals(P, sent.optString("phone"));
    }

    // ---- rules and error paths ----

    @Test
    public void parentWithNoStudentLogsInAndSeesNoStudent() {
        ParentActivity home = logIn(P, true, ParentActivity.class);
        assertNull(MainActivity.currentStudent);
        Spinner spinner = (Spinner) home.findViewById(R.id.toolbar_spinner);
        // getView builds the row shown in the closed spinner; position 0 holds the placeholder.
        View shownRow = spinner.getAdapter().getView(0, null, spinner);
        assertEquals(home.getString(R.string.no_student),
                ((TextView) shownRow.findViewById(R.id.textViewStudentNickName)).getText().toString());
        assertTrue(shown(home) instanceof ParentTodoFragment);
        assertEquals("0", text(home, R.id.textViewTaskTotal));
        // The empty list's single row carries the add-activity text.
        assertEquals(home.getString(R.string.add_new_activity), rows(home, R.id.activityName).get(0));
        // With no student, refresh shows a toast at once and sends no get_student_data request.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        assertEquals(home.getString(R.string.no_student_connected), ShadowToast.getTextOfLatestToast());
        assertNull(server.lastRequest("get_student_data"));
    }

    @Test
    public void chosenDaySurvivesSwitchingTabsAndStudents() throws Exception {
        // S1 has a time-line entry yesterday and S2 has a completed task yesterday, so both tabs
        // and both students have something to show on that day.
        ParentActivity home = linkedParentHome(S1, S2);
        serverTimeLine("l1", S1, "S1 yesterday", YESTERDAY + " 09:00:00");
        serverTask("t1", S2, "111", 3, YESTERDAY);
        home = switchUser(home, P, true, ParentActivity.class);
        choose(home, S1);
        shown(home);
        // Moves the shown day back to yesterday while S1 is chosen.
        click(home, R.id.imageViewLeft);

        click(home, R.id.buttonTimeLine);
        shown(home);
        // The time-line tab opens on that same day and lists S1's entry from it.
        assertEquals(home.getString(R.string.yesterday), text(home, R.id.textViewTimeLineWeekDay));
        assertTrue(rows(home, R.id.textViewDetail).contains("S1 yesterday"));

        click(home, R.id.buttonTodoList);
        // After a change of tab and of student, the day is still yesterday, and S2's completed
        // task from that day is counted.
        choose(home, S2);
        assertEquals(home.getString(R.string.yesterday), text(home, R.id.textViewTimeLineWeekDay));
        assertEquals("1", text(home, R.id.textViewTaskCompleted));
    }

    @Test
    public void refreshWithServerDownEndsTheWaitAndKeepsData() throws Exception {
        // One task is loaded at the parent's login, before the server goes down.
        ParentActivity home = linkedParentHome(S1);
        serverTask("t1", S1, "111", 0, TODAY);
        home = switchUser(home, P, true, ParentActivity.class);
        shown(home);
        // With the server stopped, the refresh request cannot reach it.
        server.stop();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        // The refresh's own waiting dialog is held in a local so that the wait watches that
        // dialog.
        Dialog wait = ShadowDialog.getLatestDialog();
        waitUntil(() -> !wait.isShowing());
        settle();
        // The failed refresh leaves the task loaded earlier both on screen and in the local store.
        assertEquals("1", text(home, R.id.textViewTaskTotal));
        assertEquals(1, StudentHasActivity.listAll(StudentHasActivity.class).size());
    }
}
