/*
 * Drives the reward screens end to end: parents create, delete and lock reward plans, and students
 * redeem plans, cancel redeems and read their gold. Each test either acts through the UI from an
 * empty server or first seeds the `server` tables with setUpServer. It then waits for local rows
 * to gain a remote id or lose a sync status, calls settle, and asserts on RecyclerView rows,
 * dialog messages and server JSON. Helpers find the reward tab's child page by fragment class and
 * read each row's text by view id. logOut clears the stored account so that a test can switch
 * between the parent and the student.
 */
package com.zendedor.promodoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendedor.promodoro.activity.MainActivity;
import com.zendedor.promodoro.activity.parent.ParentActivity;
import com.zendedor.promodoro.activity.profile.student.StudentParentActivity;
import com.zendedor.promodoro.activity.student.StudentActivity;
import com.zendedor.promodoro.model.Redeem;
import com.zendedor.promodoro.model.RewardPlan;
import com.zendedor.promodoro.reward.ParentRedeemFragment;
import com.zendedor.promodoro.reward.ParentRewardPlanFragment;
import com.zendedor.promodoro.reward.StudentPointFragment;
import com.zendedor.promodoro.reward.StudentRedeemFragment;
import com.zendedor.promodoro.reward.StudentRewardPlanFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J14 and J23: a parent's reward plans, and a student's redeems of them. */
public class RewardTest extends AppTest {

    /**
     * Phone of the parent account; setUpServer seeds it as server parent "p1".
     */
    private static final String PARENT = "13900000071";
    /**
     * Phone of the student account, seeded by setUpServer as "s1" and linked to "p1".
     */
    private static final String STUDENT = "13800000071";

    @Test
    public void parentAddsTwoPlansAndAnEmptyNameIsRefused() throws Exception {
        // The plan list starts hidden (GONE) because this parent has no plans yet.
        ParentActivity home = logIn(PARENT, true, ParentActivity.class);
        RecyclerView list = parentPlans(home);
        assertEquals(View.GONE, list.getVisibility());

        // With an empty name and empty gold, both fields show the empty_name error, the dialog
        // stays open and no RewardPlan row is written.
        Dialog dialog = addPlan(home, "", "", "");
        EditText name = dialog.findViewById(R.id.editTextRewardName);
        assertEquals(home.getString(R.string.empty_name), name.getError().toString());
        assertEquals(home.getString(R.string.empty_name),
                ((EditText) dialog.findViewById(R.id.editTextRewardGold)).getError().toString());
        assertTrue(dialog.isShowing());
        assertEquals(0, RewardPlan.count(RewardPlan.class, null, null));
        dialog.findViewById(R.id.buttonCancel).performClick();
        // A gold of 3,000,000,000 is above Integer.MAX_VALUE (2,147,483,647) and is refused with
        // invalid_gold.
        dialog = addPlan(home, "看电影", "3000000000", "");
        assertEquals(home.getString(R.string.invalid_gold),
                ((EditText) dialog.findViewById(R.id.editTextRewardGold)).getError().toString());
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.buttonCancel).performClick();

        addPlan(home, "看电影", "2", "周末一场");
        addPlan(home, "游乐园", "5", "");
        // Two server rows plus two local rows with a remote_id show that both uploads came back,
        // not only that they were sent.
        waitUntil(() -> server.table("reward_plan").size() == 2
                && RewardPlan.count(RewardPlan.class, "remote_id is not null", null) == 2);
        settle();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(list("看电影", "游乐园"), texts(list, R.id.textViewRewardPlanName));
        assertEquals(list("2 金币", "5 金币"), texts(list, R.id.textViewGoldNumber));
        // The uploaded plan carries the logged-in parent's remote id, gold as a number, the detail
        // text and state 0 for a live plan.
        String parentId = MainActivity.currentParent.getRemoteId();
        JSONObject movie = planOnServer("看电影");
        assertEquals(parentId, movie.getString("parent_id"));
        assertEquals(2, movie.getInt("gold"));
        assertEquals("周末一场", movie.getString("detail"));
        assertEquals(0, movie.getInt("state"));
    }

    @Test
    public void parentDeletesAPlanAndTheServerMarksItDeleted() throws Exception {
        ParentActivity home = logIn(PARENT, true, ParentActivity.class);
        RecyclerView list = parentPlans(home);
        addPlan(home, "看电影", "2", "");
        addPlan(home, "游乐园", "5", "");
        waitUntil(() -> RewardPlan.count(RewardPlan.class, "remote_id is not null", null) == 2);
        settle();

        // Child 1 is the second plan added. Tapping its state icon opens a confirmation whose
        // message is the plan's name.
        list.getChildAt(1).findViewById(R.id.activityStateImage).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("游乐园", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting sets the server row's state to 1 rather than removing it.
        waitUntil(() -> planOnServer("游乐园").getInt("state") == 1);
        settle();
        // The list drops the deleted plan, the other plan keeps state 0, and the local row stays
        // with state 1.
        assertEquals(list("看电影"), texts(list, R.id.textViewRewardPlanName));
        assertEquals(0, planOnServer("看电影").getInt("state"));
        assertEquals(1, RewardPlan.find(RewardPlan.class, "name = ?", "游乐园").get(0).getState());
    }

    @Test
    public void linkedStudentSeesOnlyTheRemainingPlan() throws Exception {
        // The student first links to the parent by phone, because the student only sees plans of
        // linked parents.
        StudentActivity student = logIn(STUDENT, false, StudentActivity.class);
        // At the first start the app asks for a parent; the student adds one by phone.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StudentParentActivity parents = next(student, StudentParentActivity.class);
        click(parents, R.id.buttonAddParent);
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(add).getView()).setText(PARENT);
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> server.table("link").size() == 1);

        // The parent then adds two plans and deletes the second; the student must see only the
        // live one, with its detail and the parent's phone.
        logOut();
        ParentActivity home = logIn(PARENT, true, ParentActivity.class);
        RecyclerView plans = parentPlans(home);
        addPlan(home, "看电影", "2", "周末一场");
        addPlan(home, "游乐园", "5", "");
        waitUntil(() -> RewardPlan.count(RewardPlan.class, "remote_id is not null", null) == 2);
        settle();
        plans.getChildAt(1).findViewById(R.id.activityStateImage).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> planOnServer("游乐园").getInt("state") == 1);

        logOut();
        student = logIn(STUDENT, false, StudentActivity.class);
        RecyclerView list = rows(page(rewardTab(student), StudentRewardPlanFragment.class));
        assertEquals(list("看电影"), texts(list, R.id.textViewRewardPlanName));
        assertEquals(list("周末一场"), texts(list, R.id.textViewRewardPlanDetail));
        assertEquals(list(PARENT), texts(list, R.id.textViewRewardParent));
    }

    @Test
    public void studentSeesAPlanThatARefreshBrings() throws Exception {
        // Gold 3 and cost 3. Plan r1 is taken off the server before login, so the first load finds
        // no plans and the list is GONE.
        setUpServer(3, 3);
        JSONObject plan = server.table("reward_plan").remove("r1");
        StudentActivity home = logIn(STUDENT, false, StudentActivity.class);
        RecyclerView plans = rows(page(rewardTab(home), StudentRewardPlanFragment.class));
        assertEquals(View.GONE, plans.getVisibility());
        // Putting r1 back only reaches the app through the refresh menu item, which has to fetch
        // it again.
        server.table("reward_plan").put("r1", plan);
        assertTrue(home.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh)));
        waitUntil(() -> RewardPlan.count(RewardPlan.class, null, null) == 1);
        settle();
        assertEquals(View.VISIBLE, plans.getVisibility());
        assertEquals(list("看电影"), texts(plans, R.id.textViewRewardPlanName));
    }

    @Test
    public void studentRedeemsAPlanAndTheGoldIsTakenOff() throws Exception {
        // Gold 3 against a cost of 3: a cost equal to the gold is enough to redeem.
        StudentActivity home = studentWithGold(3, 3);
        Fragment tab = rewardTab(home);
        AlertDialog ask = tapPlan(tab);
        assertEquals("看电影需要金币 3 , 确定兑换吗？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for a remote_id on the local redeem shows that the server accepted it.
        waitUntil(() -> Redeem.count(Redeem.class, "remote_id is not null", null) == 1);
        settle();

        RecyclerView redeems = rows(page(tab, StudentRedeemFragment.class));
        assertEquals(list("看电影"), texts(redeems, R.id.textViewRewardPlanName));
        assertEquals(list("等待确认"), texts(redeems, R.id.textViewCloseTime));
        // The server's redeem references plan r1 and student s1 and has status 0, which the list
        // shows as "等待确认".
        JSONObject redeem = server.table("redeem").values().iterator().next();
        assertEquals("r1", redeem.getString("reward_plan_id"));
        assertEquals("s1", redeem.getString("student_id"));
        assertEquals(0, redeem.getInt("status"));
        // Cost equal to the gold was enough; now none is left, so the same plan is refused.
        assertTrue(shadowOf(tapPlan(tab)).getMessage().toString().endsWith("金币不足"));
        assertEquals("0 金币", goldShown(home));
    }

    @Test
    public void studentWithoutEnoughGoldIsToldSo() throws Exception {
        // Gold 2 against a cost of 3: the plan's icon is drawn at half alpha.
        StudentActivity home = studentWithGold(2, 3);
        Fragment tab = rewardTab(home);
        RecyclerView plans = rows(page(tab, StudentRewardPlanFragment.class));
        assertEquals(0.5f, plans.getChildAt(0).findViewById(R.id.activityStateImage).getAlpha(), 0);
        AlertDialog told = tapPlan(tab);
        assertEquals("看电影需要金币 3 , 金币不足", shadowOf(told).getMessage().toString());
        // The refusal offers only a positive button, and pressing it creates no redeem, sends no
        // sync_redeem request and leaves 2 gold.
        assertFalse(told.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE);
        told.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(0, Redeem.count(Redeem.class, null, null));
        assertNull(server.lastRequest("sync_redeem"));
        assertEquals("2 金币", goldShown(home));
    }

    @Test
    public void cancellingARedeemRemovesItAndGivesTheGoldBack() throws Exception {
        StudentActivity home = studentWithGold(3, 3);
        Fragment tab = rewardTab(home);
        // Same setup as the redeem test: 3 gold, cost 3, so the first redeem uses up all the gold.
        tapPlan(tab).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> Redeem.count(Redeem.class, "remote_id is not null", null) == 1);
        settle();

        RecyclerView redeems = rows(page(tab, StudentRedeemFragment.class));
        // Tapping a pending redeem asks to cancel it.
        redeems.getChildAt(0).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("取消兑换看电影", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until no redeem row still has sync_status "1" before checking the result.
        waitUntil(() -> Redeem.count(Redeem.class, "sync_status = ?", new String[]{"1"}) == 0);
        settle();

        // The cancelled redeem leaves the list, and the server row stays with status 2.
        assertEquals(View.GONE, redeems.getVisibility());
        assertEquals(0, redeems.getAdapter().getItemCount());
        assertEquals(2, server.table("redeem").values().iterator().next().getInt("status"));
        // The gold is back: the plan can be redeemed again, and the profile shows it.
        assertTrue(shadowOf(tapPlan(tab)).getMessage().toString().endsWith("确定兑换吗？"));
        assertEquals("3 金币", goldShown(home));
    }

    @Test
    public void redeemsFromTheServerConfirmedIsDoneAndCostsCancelledIsGone() throws Exception {
        // Gold 5 and cost 3. d1 has status 1 (confirmed, with a close time) and d2 has status 2
        // (cancelled). Only d1 is listed and only d1 costs gold: 5 − 3 = 2.
        setUpServer(5, 3);
        server.table("redeem").put("d1", new JSONObject().put("id", "d1").put("reward_plan_id", "r1")
                .put("student_id", "s1").put("status", 1).put("create_time", "2024-03-02 09:00:00")
                .put("close_time", "2024-03-02 10:30:00"));
        server.table("redeem").put("d2", new JSONObject().put("id", "d2").put("reward_plan_id", "r1")
                .put("student_id", "s1").put("status", 2).put("create_time", "2024-03-02 09:10:00")
                .put("close_time", JSONObject.NULL));
        StudentActivity home = logIn(STUDENT, false, StudentActivity.class);
        Fragment tab = rewardTab(home);
        RecyclerView redeems = rows(page(tab, StudentRedeemFragment.class));
        assertEquals(list("看电影"), texts(redeems, R.id.textViewRewardPlanName));
        // A confirmed redeem shows the redeem_done icon and its close time.
        assertEquals(R.drawable.redeem_done, shadowOf(((ImageView) redeems.getChildAt(0)
                .findViewById(R.id.activityStateImage)).getDrawable()).getCreatedFromResId());
        assertTrue(texts(redeems, R.id.textViewCloseTime).get(0).contains("10:30"));
        // A confirmed redeem can't be cancelled.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        redeems.getChildAt(0).performClick();
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("2 金币", goldShown(home));
    }

    @Test
    public void parentSeesTheStudentsRedeemsAndPointsOnTheirPages() throws Exception {
        // Gold 5 and cost 2. Two redeems cost 4, then cancelling the first gives 2 back, so the
        // parent should see 3 gold, one pending redeem and 5 points.
        StudentActivity student = studentWithGold(5, 2);
        Fragment tab = rewardTab(student);
        for (int redeemed = 1; redeemed <= 2; redeemed++) {
            tapPlan(tab).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            final int count = redeemed;
            // count is copied into a final local so the lambda can capture it.
            waitUntil(() -> Redeem.count(Redeem.class, "remote_id is not null", null) == count);
            settle();
        }
        rows(page(tab, StudentRedeemFragment.class)).getChildAt(0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> Redeem.count(Redeem.class, "sync_status = ?", new String[]{"1"}) == 0);

        click(student, R.id.buttonTodoList);   // leaves the reward tab, whose plans need a student
        logOut();
        ParentActivity home = logIn(PARENT, true, ParentActivity.class);
        tab = rewardTab(home);
        TabLayout tabs = tab.getView().findViewById(R.id.tabLayoutReward);
        // The parent's reward tab has three pages: plans, redeem records and student points.
        assertEquals(3, tabs.getTabCount());
        assertEquals(list("奖励计划", "兑换记录", "学生积分"), list(tabs.getTabAt(0).getText().toString(),
                tabs.getTabAt(1).getText().toString(), tabs.getTabAt(2).getText().toString()));
        RecyclerView redeems = rows(page(tab, ParentRedeemFragment.class));
        assertEquals(list(STUDENT), texts(redeems, R.id.textViewStudent));
        assertEquals(list("等待确认"), texts(redeems, R.id.textViewCloseTime));
        tabs.getTabAt(2).select();
        settle();
        RecyclerView students = rows(page(tab, StudentPointFragment.class));
        assertEquals(list(STUDENT), texts(students, R.id.textViewPhoneNumber));
        assertEquals(list("3 金币"), texts(students, R.id.textViewGold));
        assertEquals(list("5 积分"), texts(students, R.id.textViewPoint));

        // The student redeems again; the parent's refresh brings it.
        server.table("redeem").put("d9", new JSONObject().put("id", "d9").put("reward_plan_id", "r1")
                .put("student_id", "s1").put("status", 0).put("create_time", "2024-03-02 09:00:00")
                .put("close_time", JSONObject.NULL));
        tabs.getTabAt(1).select();
        assertTrue(home.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh)));
        waitUntil(() -> Redeem.count(Redeem.class, "remote_id = ?", new String[]{"d9"}) == 1);
        settle();
        assertEquals(list(STUDENT, STUDENT), texts(redeems, R.id.textViewStudent));
    }

    @Test
    public void parentCannotDeleteAReservedPlan() throws Exception {
        // Gold 0 and cost 3. Plan r1 is marked reserved on the server before the parent logs in.
        setUpServer(0, 3);
        server.table("reward_plan").get("r1").put("is_reserved", 1);
        ParentActivity home = logIn(PARENT, true, ParentActivity.class);
        RecyclerView list = parentPlans(home);
        assertEquals(list("看电影"), texts(list, R.id.textViewRewardPlanName));
        ImageView icon = list.getChildAt(0).findViewById(R.id.activityStateImage);
        // A reserved plan shows a lock instead of the delete icon. Tapping it opens no dialog and
        // leaves the state at 0.
        assertEquals(R.drawable.ic_lock, shadowOf(icon.getDrawable()).getCreatedFromResId());
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        icon.performClick();
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, RewardPlan.findByRemoteId("r1").getState());
    }

    // ---- helpers ----

    /** Forgets the logged-in account, so the next start opens the login screen. */
    private void logOut() {
        // commit writes the settings synchronously, so the next logIn already sees no stored
        // parent or student and is_parent false.
        MainActivity.settings.edit().remove("parent").remove("student").putBoolean("is_parent", false).commit();
    }

    /** Opens the parent's reward tab and returns its plan list. */
    private RecyclerView parentPlans(ParentActivity home) {
        return rows(page(rewardTab(home), ParentRewardPlanFragment.class));
    }

    /** Picks "add reward" from the parent's menu, fills the dialog and confirms; returns the dialog. */
    private Dialog addPlan(ParentActivity home, String name, String gold, String detail) {
        // The add-reward item goes through onMenuItemSelected with the options-panel feature, the
        // same path a real menu tap takes.
        assertTrue(home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL,
                new RoboMenuItem(R.id.action_add_new_reward)));
        settle();
        // The newest dialog is the one this menu item opened. It is returned even when it stays
        // open, so callers can read the field errors.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextRewardName)).setText(name);
        ((EditText) dialog.findViewById(R.id.editTextRewardGold)).setText(gold);
        ((EditText) dialog.findViewById(R.id.editTextRewardDetail)).setText(detail);
        dialog.findViewById(R.id.buttonConfirm).performClick();
        // settle after confirming lets the dialog's work run before the caller asserts on it.
        settle();
        return dialog;
    }

    /** The student of setUpServer logs in. */
    private StudentActivity studentWithGold(int gold, int cost) throws Exception {
        // The server has to be seeded before logIn, because the login loads the student's data
        // from it.
        setUpServer(gold, cost);
        return logIn(STUDENT, false, StudentActivity.class);
    }

    /**
     * On the server: the student, linked to the parent who offers one plan "看电影" (r1) at the
     * given cost, with gold from one 25-minute tomato per gold on a past day.
     */
    private void setUpServer(int gold, int cost) throws Exception {
        // The student, the parent and their link row are written under ids "s1", "p1" and "p1|s1".
        server.table("student").put("s1", new JSONObject().put("id", "s1").put("phone", STUDENT));
        server.table("parent").put("p1", new JSONObject().put("id", "p1").put("phone", PARENT)
                .put("avatar", "").put("token", "").put("token_expire", ""));
        server.table("link").put("p1|s1", new JSONObject().put("parent_id", "p1").put("student_id", "s1"));
        // A single plan r1, live (state 0), not reserved and open-ended, offered by p1 at the
        // given cost.
        server.table("reward_plan").put("r1", new JSONObject().put("id", "r1").put("name", "看电影")
                .put("detail", "周末").put("gold", cost).put("state", 0).put("start_time", "2024-03-01 08:00:00")
                .put("end_time", JSONObject.NULL).put("is_reserved", 0).put("parent_id", "p1"));
        // Task t1 belongs to s1; each tomato below points at it through student_has_activity_id.
        server.table("task").put("t1", new JSONObject().put("id", "t1").put("student_id", "s1")
                .put("activity_id", "111").put("status", 1).put("create_time", "2024-03-01 08:00:00")
                .put("today_date", "2024-03-01"));
        // One 25-minute tomato per unit of gold, starting at hour 8 + i. For gold 3 that gives
        // 08:00–08:25, 09:00–09:25 and 10:00–10:25. The hour stays valid only while 8 + i ≤ 23,
        // that is for gold up to 16.
        for (int i = 0; i < gold; i++) {
            String hour = String.format("2024-03-01 %02d:", 8 + i);
            server.table("tomato").put("m" + i, new JSONObject().put("id", "m" + i).put("student_id", "s1")
                    .put("student_has_activity_id", "t1").put("start_time", hour + "00:00")
                    .put("end_time", hour + "25:00"));
        }
    }

    /** Opens the reward tab of a student's or a parent's home. */
    private Fragment rewardTab(AppCompatActivity home) {
        // The reward button swaps the page in container_body, and settle lets that transaction
        // finish before the fragment is looked up.
        click(home, R.id.buttonReward);
        settle();
        return home.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    /**
     * Returns the reward tab's first child fragment of the given class. If none is attached yet it
     * fails with an AssertionError naming the class.
     */
    private static <T extends Fragment> T page(Fragment tab, Class<T> type) {
        for (Fragment page : tab.getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return type.cast(page);
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private static RecyclerView rows(Fragment page) {
        // Every reward page uses the same recycler id, so a single lookup serves plans, redeems
        // and student points.
        return page.getView().findViewById(R.id.recyclerViewRewardPlan);
    }

    /** Taps the student's only plan and returns the dialog that asks. */
    private AlertDialog tapPlan(Fragment tab) {
        // Tests that use this have exactly one plan (r1), so child 0 is that plan.
        rows(page(tab, StudentRewardPlanFragment.class)).getChildAt(0).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The gold the profile tab shows. */
    private String goldShown(StudentActivity home) {
        // Switches the student's home to the profile tab. After this call the reward tab fragment
        // the caller holds is no longer the page on screen.
        click(home, R.id.buttonMine);
        settle();
        return ((TextView) home.findViewById(R.id.textViewGold)).getText().toString();
    }

    private JSONObject planOnServer(String name) throws Exception {
        // Matches on name and returns the first plan found. optString yields "" for a row without
        // a name, so such a row never matches.
        for (JSONObject plan : server.table("reward_plan").values()) {
            if (name.equals(plan.optString("name"))) {
                return plan;
            }
        }
        throw new AssertionError("no plan " + name + " on the server");
    }

    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // Only views the RecyclerView has laid out as children are read, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static List<String> list(String... items) {
        // Builds a plain ArrayList so that assertEquals compares it by element against the result
        // of texts.
        List<String> list = new ArrayList<>();
        for (String item : items) {
            list.add(item);
        }
        return list;
    }
}
