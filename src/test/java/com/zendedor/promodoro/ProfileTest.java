/*
 * Exercises the student's Mine tab and the screens it opens: levels, the profile editor, school,
 * parents and the time table. Each is checked on screen, in the local store and in the test
 * server's tables. Most tests seed server rows for the student id ID before logging in, so the app
 * loads them at login. mine logs in and opens the tab, and openInfo or openTimeTable go one screen
 * deeper. Changes made in the editor reach the server after leave closes it, so those tests wait
 * on the server's tables. Dialogs, pickers and result intents are driven through Robolectric's
 * shadows, with settle between steps so background loads finish before the next tap.
 */
package com.zendedor.promodoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zendedor.promodoro.activity.MainActivity;
import com.zendedor.promodoro.activity.profile.student.StudentInfoActivity;
import com.zendedor.promodoro.activity.profile.student.StudentLevelActivity;
import com.zendedor.promodoro.activity.profile.student.StudentParentActivity;
import com.zendedor.promodoro.activity.profile.student.StudentSchoolActivity;
import com.zendedor.promodoro.activity.student.StudentActivity;
import com.zendedor.promodoro.activity.student.TimeTableActivity;
import com.zendedor.promodoro.model.Parent;
import com.zendedor.promodoro.model.Student;
import com.zendedor.promodoro.model.TimeTable;
import com.zendedor.stubdevice.StubCameraActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J15-J18: the student's profile, level table, profile editor, school, parents and time table. */
public class ProfileTest extends AppTest {

    /**
     * Server id of the single student each test uses; every seeded row points at it, and lookups
     * in the local store use it.
     */
    private static final String ID = "5001";

    // ---- J15: profile tab and levels ----

    @Test
    public void mineTabShowsPointsGoldAndLevel() throws Exception {
        // 300 minutes of tomato time; the assertions expect 12 points from this, one for every 25
        // minutes.
        seedStudent("13800000101", 12 * 25);
        // A redeem with status 1 of a reward costing 5 gold; the test expects 12 - 5 = 7 gold.
        seedRedeemOf(5);
        StudentActivity home = mine("13800000101");
        assertEquals("12 积分", text(home, R.id.textViewPoint));
        assertEquals("7 金币", text(home, R.id.textViewGold));
        assertEquals("番茄学徒", text(home, R.id.textViewLevel));
    }

    @Test
    public void levelScreenListsTheLevels() throws Exception {
        // 45 * 25 = 1125 minutes, seeded as 00:00 to 18:45, give 45 points; the level asserted
        // below is the third name in the list.
        seedStudent("13800000102", 45 * 25);
        StudentActivity home = mine("13800000102");
        click(home, R.id.tableRowLevel);
        StudentLevelActivity levels = next(home, StudentLevelActivity.class);
        // texts walks every TextView under the table, so all the cells come back in order.
        List<String> cells = texts(levels.findViewById(R.id.ktableStudentLevelDetail));
        for (String name : new String[]{"番茄新手", "番茄学徒", "番茄能手", "番茄达人", "番茄大师"}) {
            assertTrue(name, cells.contains(name));
        }
        // A level threshold the table must show.
        assertTrue(cells.contains("100"));
        assertEquals("番茄能手", text(levels, R.id.textViewLevel));
        // With no nick name set, the phone appears in the nick-name view.
        assertEquals("13800000102", text(levels, R.id.textViewNickName));
    }

    // ---- J16: profile editor ----

    @Test
    public void avatarFromGalleryIsShownAndUploaded() throws Exception {
        // The controller is kept so that leave can take the editor through pause, stop and
        // destroy.
        ActivityController<StudentInfoActivity> controller = openInfo(mine("13800000103"));
        StudentInfoActivity info = controller.get();
        click(info, R.id.imageViewAvatar);
        // Item 0 of the avatar dialog takes the gallery path; the two camera calls answer the
        // gallery pick and then the crop the app starts after it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        camera(info);   // gallery
        camera(info);   // crop
        // The same avatar value is set on the current student and on the student's local row.
        String avatar = MainActivity.currentStudent.getAvatar();
        assertNotNull(avatar);
        assertEquals(avatar, Student.findByRemoteId(ID).getAvatar());
        Bitmap shown = ((BitmapDrawable) ((ImageView) info.findViewById(R.id.imageViewAvatar)).getDrawable()).getBitmap();
        // The bitmap shown after the crop is 100 pixels wide.
        assertEquals(100, shown.getWidth());
        leave(controller);
        // The upload follows leaving the editor, so the test waits for the server's student row to
        // hold the same avatar.
        waitUntil(() -> avatar.equals(server.table("student").get(ID).optString("avatar")));
    }

    @Test
    public void nickNameAndGenderAreShownKeptAndUploaded() throws Exception {
        ActivityController<StudentInfoActivity> controller = openInfo(mine("13800000104"));
        StudentInfoActivity info = controller.get();
        click(info, R.id.tableRowNickName);
        // The nick-name row opens a dialog whose content view is the text field; the positive
        // button keeps what was typed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("小明");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("小明", text(info, R.id.textViewNickName));
        click(info, R.id.tableRowAgender);
        // Item 1 of the gender list: the shown text must equal entry 1 of choose_agender, and the
        // stored agender must be 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        settle();
        String[] genders = info.getResources().getStringArray(R.array.choose_agender);
        assertEquals(genders[1], text(info, R.id.textViewAgender));
        leave(controller);
        // The test waits for agender to appear on the server and then expects nick_name there as
        // well.
        waitUntil(() -> server.table("student").get(ID).has("agender"));
        assertEquals("小明", server.table("student").get(ID).getString("nick_name"));
        Student stored = Student.findByRemoteId(ID);
        assertEquals("小明", stored.getNickName());
        assertEquals(Integer.valueOf(1), stored.getAgender());
        // shown again when the editor opens anew
        StudentInfoActivity again = openInfo(home()).get();
        assertEquals(genders[1], text(again, R.id.textViewAgender));
        assertEquals("小明", text(again, R.id.textViewNickName));
    }

    @Test
    public void gradeAndDistrictAreShownAndUploaded() throws Exception {
        ActivityController<StudentInfoActivity> controller = openInfo(mine("13800000105"));
        StudentInfoActivity info = controller.get();
        click(info, R.id.tableRowGrade);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The grade picker is an expandable list inside the dialog; group 1 is expanded so that
        // its children get flat positions.
        ExpandableListView grades = dialog.findViewById(R.id.expandableListViewGrade);
        grades.expandGroup(1);
        settle();
        // The packed position of child 1 in group 1 is turned into a flat list position for the
        // click; this pick is shown as the asserted grade text and sent as grade_id 8.
        grades.performItemClick(null, grades.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1)), 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("初中 初二", text(info, R.id.textViewGrade));
        // Province 0, city 0 and district 1 in the picker's lists; the server receives district_id
        // 110108, and the local district carries the matching name.
        chooseDistrict(info, R.id.tableRowCity, 0, 0, 1);
        assertEquals("北京市 北京市 海淀区", text(info, R.id.textViewCity));
        leave(controller);
        waitUntil(() -> server.table("student").get(ID).has("district_id"));
        assertEquals("110108", server.table("student").get(ID).getString("district_id"));
        assertEquals("8", server.table("student").get(ID).getString("grade_id"));
        assertEquals("海淀区", Student.findByRemoteId(ID).getDistrict().getName());
    }

    @Test
    public void districtPickerKeepsTheRowTappedInAScrolledListAndOnlyTheChosenProvincesDistrict() throws Exception {
        StudentInfoActivity info = openInfo(mine("13800000118")).get();
        click(info, R.id.tableRowCity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        settle();
        // Beijing's second district is picked first and then another province, so the district
        // list must not keep the earlier pick.
        clickItem(dialog.findViewById(R.id.listViewProvince), 0);
        clickItem(dialog.findViewById(R.id.listViewCity), 0);
        clickItem(dialog.findViewById(R.id.listViewDistrict), 1);   // 北京市 北京市 海淀区
        clickItem(dialog.findViewById(R.id.listViewProvince), 2);   // 广东省, whose first city is 广州市
        // the district list shows one row, scrolled down to its second district
        ListView districts = dialog.findViewById(R.id.listViewDistrict);
        // The district list is laid out again one row high and scrolled to position 1, so its only
        // child view is the second district.
        int width = districts.getWidth();
        int row = districts.getChildAt(0).getHeight();
        districts.setSelection(1);
        districts.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(row, View.MeasureSpec.EXACTLY));
        districts.layout(0, 0, width, row);
        // The click passes child view 0 but list position 1; the asserted result shows that the
        // app uses the position, not the view index.
        districts.performItemClick(districts.getChildAt(0), 1, districts.getAdapter().getItemId(1));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The result joins the new province's city and district, with nothing left from the
        // earlier pick.
        assertEquals("广东省 广州市 天河区", text(info, R.id.textViewCity));
    }

    @Test
    public void schoolScreenListsTheDistrictsSchoolsAndKeepsTheChosenOne() throws Exception {
        ActivityController<StudentInfoActivity> controller = openInfo(mine("13800000106"));
        StudentInfoActivity info = controller.get();
        // Sets the district whose id, 440106, the school screen then requests schools for.
        chooseDistrict(info, R.id.tableRowCity, 2, 0, 1);   // 广东省 广州市 天河区
        click(info, R.id.tableRowSchool);
        StudentSchoolActivity schools = next(info, StudentSchoolActivity.class);
        ListView list = schools.findViewById(R.id.listViewSchool);
        // A background request fills the school list; two schools come back for this district.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("440106", server.lastRequest("get_school_in_district").getString("district_id"));
        settle();
        List<String> names = texts(list);
        assertTrue(names.contains("天河小学"));
        assertTrue(names.contains("华阳小学"));
        // Taps the check box inside the school's row rather than performing an item click on the
        // list.
        clickRow(list, names.indexOf("华阳小学"), R.id.checkBoxSchoolItem);
        click(schools, R.id.buttonAddSchool);
        // The add button finishes the school screen, and its result is then handed back to the
        // editor by hand.
        assertTrue(schools.isFinishing());
        returnResult(schools, info);
        settle();
        assertEquals("华阳小学", text(info, R.id.textViewSchool));
        // The chosen school is saved locally with server id 9006 and is sent as school_id after
        // leave.
        assertEquals("9006", Student.findByRemoteId(ID).getSchool().getRemoteId());
        leave(controller);
        waitUntil(() -> server.table("student").get(ID).has("school_id"));
        assertEquals("9006", server.table("student").get(ID).getString("school_id"));
        // A fresh editor, opened from home(), shows the school again.
        assertEquals("华阳小学", text(openInfo(home()).get(), R.id.textViewSchool));
    }

    @Test
    public void qrRowShowsACode() throws Exception {
        StudentInfoActivity info = openInfo(mine("13800000107")).get();
        click(info, R.id.tableRowQRCode);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog's content view is an ImageView holding the code bitmap.
        Bitmap code = ((BitmapDrawable) ((ImageView) shadowOf(dialog).getView()).getDrawable()).getBitmap();
        assertTrue(code.getWidth() >= 400);
        // genQRCode draws set modules black and every other pixel white, so the corner is white
        // and some pixel on the middle row is black.
        assertEquals(Color.WHITE, code.getPixel(0, 0));
        boolean black = false;
        // The loop stops at the first black pixel it finds on the middle row.
        for (int x = 0; x < code.getWidth() && !black; x++) {
            black = code.getPixel(x, code.getHeight() / 2) == Color.BLACK;
        }
        assertTrue(black);
    }

    // ---- J17: parents ----

    @Test
    public void parentIsAddedByPhoneAndAnEmptyPhoneIsRefused() throws Exception {
        ActivityController<StudentInfoActivity> controller = openInfo(mine("13800000108"));
        StudentInfoActivity info = controller.get();
        click(info, R.id.tableRowParent);
        StudentParentActivity parents = next(info, StudentParentActivity.class);
        // The editor is paused while the parents screen is in front and resumed after its result
        // comes back, so the assertion at the end sees what the editor shows once resumed.
        controller.pause();
        click(parents, R.id.buttonAddParent);
        // addParent types the phone and confirms; the server answers in the background, and the
        // toast waited on below follows a stored link.
        addParent(parents, "13900000108");
        waitUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.table("link").size());
        ListView list = parents.findViewById(R.id.listViewParent);
        // One parent is listed, with its phone as the row's first text.
        assertEquals(1, list.getAdapter().getCount());
        settle();
        assertEquals("13900000108", texts(list).get(0));
        // The add button is enabled again after each attempt here: a success, an empty phone and a
        // cancelled dialog.
        assertTrue(parents.findViewById(R.id.buttonAddParent).isEnabled());
        click(parents, R.id.buttonAddParent);
        // An empty phone sends nothing: the last add_parent request still holds the first phone,
        // and only one parent is stored locally.
        addParent(parents, "");
        settle();
        assertEquals("13900000108", server.lastRequest("add_parent").getString("parent_phone"));
        assertEquals(1, Parent.listAll(Parent.class).size());
        assertTrue(parents.findViewById(R.id.buttonAddParent).isEnabled());
        click(parents, R.id.buttonAddParent);
        ShadowAlertDialog.getLatestAlertDialog().cancel();   // Back or a tap outside
        settle();
        assertTrue(parents.findViewById(R.id.buttonAddParent).isEnabled());
        // The toolbar's home item ends the screen, and its result then goes back to the paused
        // editor.
        parents.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        returnResult(parents, info);
        controller.resume();
        assertEquals("13900000108", text(info, R.id.textViewParent));
    }

    // ---- J18: time table ----

    @Test
    public void timeTableListsItsEntries() throws Exception {
        seedStudent("13800000109", 0);
        seedTimeTable("701", "起床", "06:30");
        seedTimeTable("702", "睡觉", "21:00");
        seedTimeTable("703", "午睡", "13:00");
        server.table("time_table").get("703").put("state", 1); // deleted: not listed
        TimeTableActivity table = openTimeTable(mine("13800000109"));
        // texts reads two strings per row, the name and then the time, so two listed entries give
        // 4 strings.
        List<String> shown = texts(table.findViewById(R.id.recyclerViewTimeTable));
        assertEquals(4, shown.size());
        // The 06:30 entry comes first and the 21:00 entry second.
        assertEquals("起床", shown.get(0));
        assertEquals("06:30", shown.get(1));
        assertEquals("睡觉", shown.get(2));
    }

    @Test
    public void newEntryIsListedAndSavedToTheServer() throws Exception {
        TimeTableActivity table = openTimeTable(mine("13800000110"));
        // The add item opens a dialog with a name field and a time picker.
        table.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_time_table));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editTextTimeTableName)).setText("晨读");
        TimePicker picker = dialog.findViewById(R.id.timePicker);
        // 7 and 5 are shown as 07:05, each part padded to two digits.
        picker.setCurrentHour(7);
        picker.setCurrentMinute(5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        List<String> shown = texts(table.findViewById(R.id.recyclerViewTimeTable));
        // The new entry is listed locally before anything is sent.
        assertEquals("晨读", shown.get(0));
        assertEquals("07:05", shown.get(1));
        // The save button ends the screen and syncs; the server then holds exactly one row, with
        // the typed name, the time and the student's id.
        click(table, R.id.buttonAddTimeTable);
        assertTrue(table.isFinishing());
        waitUntil(() -> server.table("time_table").size() == 1);
        JSONObject row = server.table("time_table").values().iterator().next();
        assertEquals("晨读", row.getString("name"));
        assertEquals("07:05", row.getString("time_line"));
        assertEquals(ID, row.getString("student_id"));
        // Waits until the local row's remote id matches the id the server gave, then expects its
        // sync status to be 0.
        waitUntil(() -> row.getString("id").equals(TimeTable.listAll(TimeTable.class).get(0).getRemoteId()));
        assertEquals(Integer.valueOf(0), TimeTable.listAll(TimeTable.class).get(0).getSyncStatus());
    }

    @Test
    public void emptyNameIsRefused() throws Exception {
        TimeTableActivity table = openTimeTable(mine("13800000111"));
        table.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_time_table));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming with the name left empty shows the empty-name toast and adds nothing, either
        // locally or to the list.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(table.getString(R.string.empty_time_table_name), ShadowToast.getTextOfLatestToast());
        assertEquals(0, TimeTable.listAll(TimeTable.class).size());
        assertEquals(0, ((RecyclerView) table.findViewById(R.id.recyclerViewTimeTable)).getAdapter().getItemCount());
    }

    @Test
    public void changedTimeIsShownAndSavedToTheServer() throws Exception {
        seedStudent("13800000112", 0);
        seedTimeTable("701", "起床", "06:30");
        TimeTableActivity table = openTimeTable(mine("13800000112"));
        RecyclerView list = table.findViewById(R.id.recyclerViewTimeTable);
        // Tapping the first row opens the time dialog for that entry.
        list.getChildAt(0).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TimePicker picker = dialog.findViewById(R.id.timePicker);
        picker.setCurrentHour(6);
        picker.setCurrentMinute(45);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Index 1 is the first row's time; 6 and 45 give 06:45.
        assertEquals("06:45", texts(list).get(1));
        click(table, R.id.buttonAddTimeTable);
        // Saving updates server row 701 in place: its time changes and the table still has a
        // single row.
        waitUntil(() -> "06:45".equals(server.table("time_table").get("701").getString("time_line")));
        assertEquals(1, server.table("time_table").size());
        assertEquals("06:45", TimeTable.listAll(TimeTable.class).get(0).getTimeLine());
    }

    // ---- rules and error paths ----

    @Test
    public void cancelLeavesTheTimeTableUnsent() throws Exception {
        seedStudent("13800000113", 0);
        seedTimeTable("701", "起床", "06:30");
        TimeTableActivity table = openTimeTable(mine("13800000113"));
        ((RecyclerView) table.findViewById(R.id.recyclerViewTimeTable)).getChildAt(0).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TimePicker) dialog.findViewById(R.id.timePicker)).setCurrentHour(9);
        // The new time is confirmed in the dialog, but the screen is then left with cancel.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(table, R.id.buttonCancelTimeTable);
        assertTrue(table.isFinishing());
        settle();
        // Cancel sends no sync_time_table request, and the local entry keeps 06:30.
        assertNull(server.lastRequest("sync_time_table"));
        assertEquals("06:30", TimeTable.listAll(TimeTable.class).get(0).getTimeLine());
    }

    @Test
    public void levelAtAThresholdAndAboveTheLast() throws Exception {
        // 250 minutes, 00:00 to 04:10, give 10 points and the level asserted next.
        seedStudent("13800000114", 10 * 25);
        StudentActivity home = mine("13800000114");
        assertEquals("番茄学徒", text(home, R.id.textViewLevel));
        // a further 100 points, fetched again at the next start, go past the highest level
        seedTomato("2024-01-02 08:00:00", "2024-01-02 20:00:00");   // 28 more
        seedTomato("2024-01-03 06:00:00", "2024-01-03 23:00:00");   // 40 more
        seedTomato("2024-01-04 06:00:00", "2024-01-04 20:00:00");   // 33 more
        // Each tomato counts its whole 25-minute blocks: 720 / 25 gives 28, 1020 / 25 gives 40 and
        // 840 / 25 gives 33, so 10 + 28 + 40 + 33 = 111. The app is restarted without a new login
        // so that it fetches them.
        startApp();
        StudentActivity again = next(main, StudentActivity.class);
        // The total loads in the background after the start, so the test waits for 111 before
        // opening the tab.
        waitUntil(() -> MainActivity.currentStudent.getPoint() == 111);
        click(again, R.id.buttonMine);
        assertEquals("111 积分", text(again, R.id.textViewPoint));
        assertEquals("番茄大师", text(again, R.id.textViewLevel));
    }

    @Test
    public void wrongParentPhoneShowsTheServersMessage() throws Exception {
        StudentInfoActivity info = openInfo(mine("13800000115")).get();
        click(info, R.id.tableRowParent);
        StudentParentActivity parents = next(info, StudentParentActivity.class);
        click(parents, R.id.buttonAddParent);
        // A 7-digit phone; the server refuses it, and its message is shown as the toast.
        addParent(parents, "1390000");
        waitUntil(() -> "手机号码不正确".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the button is enabled again, and no parent is stored or listed.
        assertTrue(parents.findViewById(R.id.buttonAddParent).isEnabled());
        assertEquals(0, Parent.listAll(Parent.class).size());
        assertEquals(0, ((ListView) parents.findViewById(R.id.listViewParent)).getAdapter().getCount());
    }

    @Test
    public void schoolAndParentRequestsEndTheirWaitWhenTheServerIsUnreachable() throws Exception {
        StudentInfoActivity info = openInfo(mine("13800000117")).get();
        // A district is set first so that the school screen sends its request instead of asking
        // for a district.
        chooseDistrict(info, R.id.tableRowCity, 2, 0, 1);
        // With the server stopped, both the school request and the add-parent request fail.
        server.stop();
        click(info, R.id.tableRowSchool);
        StudentSchoolActivity schools = next(info, StudentSchoolActivity.class);
        // The school screen's waiting dialog is held in a local so that the wait watches that
        // dialog.
        Dialog schoolWait = ShadowDialog.getLatestDialog();
        waitUntil(() -> !schoolWait.isShowing());
        click(info, R.id.tableRowParent);
        StudentParentActivity parents = next(info, StudentParentActivity.class);
        click(parents, R.id.buttonAddParent);
        addParent(parents, "13900000117");
        // The add button is enabled again once the failed request ends, and no dialog is left
        // showing.
        waitUntil(() -> parents.findViewById(R.id.buttonAddParent).isEnabled());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void schoolScreenWithoutDistrictAsksForOneFirst() throws Exception {
        StudentInfoActivity info = openInfo(mine("13800000116")).get();
        click(info, R.id.tableRowSchool);
        StudentSchoolActivity schools = next(info, StudentSchoolActivity.class);
        // With no district set, the screen shows the unset text, sends no school request and opens
        // the district picker itself.
        assertEquals(schools.getString(R.string.unset_value), text(schools, R.id.textViewDistrict));
        assertNull(server.lastRequest("get_school_in_district"));
        pickDistrict(0, 0, 0);   // 北京市 北京市 东城区, in the picker the screen opened itself
        assertEquals("北京市 北京市 东城区", text(schools, R.id.textViewDistrict));
        ListView list = schools.findViewById(R.id.listViewSchool);
        // Picking a district sets it on the screen and on the student, and the school list is
        // fetched for it: one school comes back.
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("110101", Student.findByRemoteId(ID).getDistrict().getRemoteId());
        // Cancel ends the screen without a school chosen, so the student's school stays null.
        click(schools, R.id.buttonCancelSchool);
        assertTrue(schools.isFinishing());
        assertNull(Student.findByRemoteId(ID).getSchool());
    }

    @Test
    public void cameraPhotoNeedsStorage() throws Exception {
        StudentInfoActivity info = openInfo(mine("13800000117")).get();
        // With storage removed, the camera path shows the photo_can_not_save toast and sets no
        // avatar.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        click(info, R.id.imageViewAvatar);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Answers the single intent started for a result before the toast is checked.
        camera(info);
        assertEquals(info.getString(R.string.photo_can_not_save), ShadowToast.getTextOfLatestToast());
        assertNull(MainActivity.currentStudent.getAvatar());
        // Storage is restored, and the second try runs both the camera and the crop.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(info, R.id.imageViewAvatar);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        camera(info);   // camera, writing the photo to the file it was given
        camera(info);   // crop of that file
        assertNotNull(Student.findByRemoteId(ID).getAvatar());
    }

    // ---- helpers ----

    /** A student the server already knows, with one day of tomato time worth minutes. */
    private void seedStudent(String phone, int minutes) throws Exception {
        // Replaces any student row under ID, so mine logs in as this student.
        server.table("student").put(ID, new JSONObject().put("id", ID).put("phone", phone));
        if (minutes > 0) {
            // The tomato runs from midnight for the given number of minutes, written as hours and
            // minutes: 300 gives 05:00:00. A value of 1440 or more would give an hour of 24 or
            // more.
            seedTomato("2024-01-01 00:00:00", String.format("2024-01-01 %02d:%02d:00", minutes / 60, minutes % 60));
        }
    }

    private void seedTomato(String start, String end) throws Exception {
        // Keys t0, t1 and so on follow the table size, so each seeded tomato gets a new key.
        String id = "t" + server.table("tomato").size();
        server.table("tomato").put(id, new JSONObject().put("id", id).put("student_id", ID)
                .put("start_time", start).put("end_time", end).put("student_has_activity_id", "0"));
    }

    private void seedRedeemOf(int gold) throws Exception {
        // The reward plan carries the gold cost, and the redeem links it to the student with
        // status 1.
        server.table("reward_plan").put("801", new JSONObject().put("id", "801").put("gold", gold).put("parent_id", "0"));
        server.table("redeem").put("802", new JSONObject().put("id", "802").put("student_id", ID)
                .put("reward_plan_id", "801").put("status", 1));
    }

    private void seedTimeTable(String id, String name, String time) throws Exception {
        // Entries are seeded as not reserved, with state 0 and type 101; state is the field the
        // list test sets to 1.
        server.table("time_table").put(id, new JSONObject().put("id", id).put("student_id", ID).put("name", name)
                .put("time_line", time).put("is_reserved", 0).put("state", 0).put("time_line_type", 101));
    }

    /** Logs in (as the seeded student when one was seeded) and opens the Mine tab. */
    private StudentActivity mine(String phone) throws Exception {
        // Seeds the student only when no earlier step did, so the login lands on server id ID
        // either way.
        if (server.table("student").isEmpty()) {
            server.table("student").put(ID, new JSONObject().put("id", ID).put("phone", phone));
        }
        StudentActivity home = logIn(phone, false, StudentActivity.class);
        // Settles after login so the home's loads finish, and again after the tab click so the tab
        // is filled.
        settle();
        click(home, R.id.buttonMine);
        settle();
        return home;
    }

    /**
     * Starts the app again without logging in; MainActivity goes straight to StudentActivity, and
     * then the Mine tab is opened.
     */
    private StudentActivity home() {
        startApp();
        StudentActivity home = next(main, StudentActivity.class);
        click(home, R.id.buttonMine);
        return home;
    }

    /** Opens the profile editor from the Mine tab; the controller lets the test leave it. */
    private ActivityController<StudentInfoActivity> openInfo(StudentActivity home) {
        click(home, R.id.layoutStudentInfo);
        // click has already settled, so the intent is read at once instead of waiting on it with
        // next.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(StudentInfoActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume; the controller is returned so the caller can pause
        // the editor or leave it.
        return Robolectric.buildActivity(StudentInfoActivity.class, intent).setup();
    }

    private TimeTableActivity openTimeTable(StudentActivity home) {
        click(home, R.id.tableRowTimeTable);
        TimeTableActivity table = next(home, TimeTableActivity.class);
        settle();
        return table;
    }

    /** Closes the editor with its back arrow, as the user leaves it. */
    private void leave(ActivityController<StudentInfoActivity> controller) {
        click(controller.get(), R.id.imageViewStudentProfile);
        assertTrue(controller.get().isFinishing());
        // finish alone leaves the activity running under Robolectric, so the controller runs
        // pause, stop and destroy; the tests then wait for the upload that leaving causes.
        controller.pause().stop().destroy();
    }

    /** The camera/gallery/crop stand-in answers the next intent `from` started for a result. */
    private void camera(Activity from) {
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Waits for the next activity started for a result and takes it off the shadow's queue.
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
        // StubCameraActivity is built from a copy of that intent, and its result is set by the
        // time setup returns.
        Activity stub = Robolectric.buildActivity(StubCameraActivity.class, new Intent(started[0].intent)).setup().get();
        // That result is handed back with the original intent, as the app would receive it in
        // onActivityResult.
        shadowOf(from).receiveResult(started[0].intent, shadowOf(stub).getResultCode(), shadowOf(stub).getResultIntent());
        // Lets the app's handling of the result run out, including any request it starts next,
        // such as the crop.
        settle();
    }

    /** Opens the district picker with a row and picks province, city and district by position. */
    private void chooseDistrict(Activity activity, int row, int province, int city, int district) {
        click(activity, row);
        pickDistrict(province, city, district);
    }

    private void pickDistrict(int province, int city, int district) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Settles so that the province list has its rows before the first click.
        settle();
        clickItem(dialog.findViewById(R.id.listViewProvince), province);
        clickItem(dialog.findViewById(R.id.listViewCity), city);
        clickItem(dialog.findViewById(R.id.listViewDistrict), district);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private void clickItem(ListView list, int position) {
        settle();
        // getChildAt(position) matches the position only while the list is scrolled to the top;
        // the settles before and after let the next list load.
        list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
        settle();
    }

    private void clickRow(ListView list, int position, int id) {
        // Clicks a view inside the row rather than performing an item click on the list.
        list.getChildAt(position).findViewById(id).performClick();
        settle();
    }

    private void addParent(StudentParentActivity parents, String phone) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(phone);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the dialog's click handling has run; waiting for the server's
        // answer is left to the caller.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of every TextView under view, in order. */
    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        // Walks the view tree depth first, so texts come in layout order; a TextView counts as a
        // leaf.
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }
}
