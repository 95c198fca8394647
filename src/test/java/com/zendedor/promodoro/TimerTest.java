/*
 * Drives the tomato timer screen through Robolectric as a user would. Each test logs a student in
 * and adds catalogue tasks with addTasks, which sets home and so must run before openTimer. It
 * then opens the timer from a to-do row's state button, advances the main looper's clock, and
 * answers dialogs. The @Before hook starts the clock at wall time and records every media source
 * the app opens, so plays of a raw resource can be counted. Assertions read local task, tomato and
 * time-line rows and the fake server's tables and last requests, waiting on sync flags before
 * comparing server state.
 */
package com.zendedor.promodoro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zendedor.promodoro.Helper.DateHelper;
import com.zendedor.promodoro.activity.ActivityActivity;
import com.zendedor.promodoro.activity.MainActivity;
import com.zendedor.promodoro.activity.TimerActivity;
import com.zendedor.promodoro.activity.student.StudentActivity;
import com.zendedor.promodoro.model.StudentHasActivity;
import com.zendedor.promodoro.model.TimeLine;
import com.zendedor.promodoro.model.Tomato;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** J10: the tomato timer, opened from a task's state button in the student's to-do tab. */
// DateHelper stamps tomatoes with System.currentTimeMillis; instrumented, it follows the test clock,
// which starts at the real time, so 25 minutes run by the test are 25 minutes of tomato time.
@Config(instrumentedPackages = "com.zendedor.promodoro.Helper")
public class TimerTest extends AppTest {

    /**
     * Prefix of the resource URI that count appends a raw id to; it must match the form the app
     * passes to the player, or no source will ever compare equal.
     */
    private static final String RAW = "android.resource://com.zendedor.promodoro/";
    /**
     * Filled by the media info provider, one entry per source a player opened. JUnit builds a new
     * instance per test, so each test starts with an empty list.
     */
    private final List<DataSource> played = new ArrayList<>();
    private StudentActivity home;

    @Before
    public void clockAndSounds() {
        // Sets the shadow clock to the real time. Later idleFor calls move this clock and the
        // paused main looper forward together, so the app's timestamps advance with the simulated
        // minutes.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Every data source set on a MediaPlayer passes through this provider; returning
        // MediaInfo(500, 0) gives each sound a 500 ms length and no preparation delay, so playback
        // proceeds without unknown-source errors.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
    }

    // ---- steps ----

    /** Logs in and adds the first `count` catalogue activities as today's tasks, as a user does. */
    private void addTasks(int count) {
        // home is kept for openTimer and for the preferences edit in the vibrate test.
        home = logIn("13800000010", false, StudentActivity.class);
        shadowOf(home).clickMenuItem(R.id.action_add_task);
        ActivityActivity add = next(home, ActivityActivity.class);
        List<View> boxes = new ArrayList<>();
        // Collects every CheckBox under the category container, depth-first in child order, so
        // index i is the i-th box as laid out.
        find(add.findViewById(R.id.activityCategoryContainer), CheckBox.class, boxes);
        for (int i = 0; i < count; i++) {
            tap(boxes.get(i));
        }
        click(add, R.id.buttonAddActivity);
        // Waits until count tasks carry a remote id, meaning the server has stored each one;
        // openTimer relies on these rows existing.
        waitUntil(() -> StudentHasActivity.find(StudentHasActivity.class, "remote_id is not null").size() == count);
    }

    /**
     * Depth-first search; a view that matches is added and its children are not searched.
     */
    private void find(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view)) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /** Back on the home (it resumes and refreshes its list), taps the state button of to-do row `row`. */
    private TimerActivity openTimer(int row) {
        // Pausing then resuming home makes it refresh its to-do list, which otherwise would not
        // show the tasks added on the other screen.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        settle();
        RecyclerView list = home.findViewById(R.id.todoList);
        // Laying the list out creates its view holders; findViewHolderForAdapterPosition returns
        // null for rows that were never laid out.
        layout(list);
        tap(list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.stateImageButton));
        return next(home, TimerActivity.class);
    }

    /** A user's tap: only on a shown, enabled, clickable view. */
    private void tap(View view) {
        // Fails the test rather than clicking a hidden, disabled or unclickable view, so a button
        // the user could not reach cannot pass by accident.
        assertTrue(view.isShown() && view.isEnabled() && view.isClickable());
        view.performClick();
        // Runs the work the click posted, such as showing a dialog or starting an activity, before
        // the test looks at the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(TimerActivity timer, int id) {
        tap(timer.findViewById(id));
    }

    private void pass(Duration time) {
        // Advances the clock by the span and runs every delayed message that falls due within it,
        // so per-second timer updates fire as they would in real time.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private AlertDialog dialog() {
        // The most recent dialog shown. It stays the latest after it is dismissed, which lets
        // tests check that no new dialog appeared.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void answer(int button) {
        tap(dialog().getButton(button));
    }

    /** The seconds the timer shows as mm:ss. */
    private int shown(TimerActivity timer) {
        // Parses "mm:ss", e.g. "24:59" gives 24 * 60 + 59 = 1499 seconds; the text must have
        // exactly two numeric parts.
        String[] parts = text(timer, R.id.textViewTimer).split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    private StudentHasActivity task(TimerActivity timer) {
        // The timer's intent carries the task's local id under the key "1"; if the extra is
        // missing, -1 is used.
        return StudentHasActivity.findById(StudentHasActivity.class, timer.getIntent().getLongExtra("1", -1));
    }

    private StudentHasActivity reload(StudentHasActivity task) {
        return StudentHasActivity.findById(StudentHasActivity.class, task.getId());
    }

    private int serverStatus(StudentHasActivity task) {
        // Reads the server copy by the task's current remote id; -1 means the row has no status
        // field.
        return server.table("task").get(reload(task).getRemoteId()).optInt("status", -1);
    }

    private void waitForServerStatus(StudentHasActivity task, int status) {
        // Requires both conditions, so the server has the status and the local row is no longer
        // flagged as unsynced.
        waitUntil(() -> serverStatus(task) == status && reload(task).getSyncStatus() == 0);
    }

    private int timeLines(int type) {
        return TimeLine.find(TimeLine.class, "type = ?", String.valueOf(type)).size();
    }

    private int count(int rawId) {
        int n = 0;
        for (DataSource source : played) {
            // DataSource.equals compares the recorded source with the URI built for rawId; each
            // match adds one.
            n += source.equals(DataSource.toDataSource(RAW + rawId)) ? 1 : 0;
        }
        return n;
    }

    private int ticks() {
        // Counts plays of one fixed raw resource id; tests compare this count before and after
        // steps, not its absolute meaning.
        return count(0x7f070005);
    }

    private int drawableOf(TimerActivity timer, int id) {
        // getCreatedFromResId returns the drawable resource the button's current image was loaded
        // from, which identifies the sound mode shown.
        return shadowOf(((ImageButton) timer.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Runs the whole 25 minutes: the tomato ends and the break is offered. */
    private void runTomato(TimerActivity timer) {
        // 25 minutes is 1500 s. The extra second makes sure the last countdown step at 00:00 has
        // already run when the dialog is checked.
        pass(Duration.ofMinutes(25).plusSeconds(1));
        assertEquals(timer.getString(R.string.break_time_finish), shadowOf(dialog()).getMessage().toString());
    }

    // ---- the jobs ----

    @Test
    public void stateButtonOpensTimerForThatTask() {
        addTasks(2);
        TimerActivity timer = openTimer(1);
        StudentHasActivity task = task(timer);
        // Text of the second to-do row, the one openTimer(1) tapped.
        String row = ((TextView) ((RecyclerView) home.findViewById(R.id.todoList))
                .findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.activityName)).getText().toString();
        assertEquals(task.getTodoActivity().getName(), text(timer, R.id.textViewActivityName));
        // The row shows some prefix, then " - " and the activity name; only the ending is checked.
        assertTrue(row.endsWith(" - " + task.getTodoActivity().getName()));
        assertEquals(2, (int) task.getStatus());
        waitForServerStatus(task, 2);
        assertEquals(1, timeLines(0));
        assertEquals(1, timeLines(20));
    }

    @Test
    public void timeCountsDown() {
        addTasks(1);
        TimerActivity timer = openTimer(0);
        int start = shown(timer);
        // 1499 s or more allows one second to have already passed since the timer opened.
        assertTrue(start >= 24 * 60 + 59);
        pass(Duration.ofSeconds(90));
        int left = shown(timer);
        // After 90 s the display may differ by 89 to 91 s, e.g. from 1500 to 1410, which absorbs
        // rounding at second boundaries.
        assertTrue(start - left >= 89 && start - left <= 91);
        tap(timer, R.id.textViewTimer);
        // Tapping the time shows the elapsed time, here 01:30, between two fixed phrases.
        assertEquals(timer.getString(R.string.time_slipped_1) + " 01:30 " + timer.getString(R.string.time_slipped_2),
                ShadowToast.getTextOfLatestToast());
        // At least one play per second over the 90 seconds.
        assertTrue(ticks() >= 90);
    }

    @Test
    public void soundButtonCyclesSoundSilentAndVibrate() {
        addTasks(1);
        TimerActivity timer = openTimer(0);
        pass(Duration.ofSeconds(5));
        // The first tap switches to silent, the second to vibrate, and the third back to sound;
        // the image follows each step.
        assertTrue(ticks() >= 5);
        tap(timer, R.id.imageButtonSound);
        assertEquals(R.drawable.sound_off, drawableOf(timer, R.id.imageButtonSound));
        int before = ticks();
        pass(Duration.ofSeconds(10));
        tap(timer, R.id.imageButtonSound);
        assertEquals(R.drawable.vibrate, drawableOf(timer, R.id.imageButtonSound));
        pass(Duration.ofSeconds(10));
        // Across 20 s of silent and vibrate modes, no new play of this resource was recorded.
        assertEquals(before, ticks());
        tap(timer, R.id.imageButtonSound);
        assertEquals(R.drawable.sound_on, drawableOf(timer, R.id.imageButtonSound));
        pass(Duration.ofSeconds(10));
        // Back in sound mode, 10 s must add at least 9 plays; one is allowed to fall on the
        // boundary.
        assertTrue(ticks() >= before + 9);
    }

    @Test
    public void cancelAsksThenResetsATaskWithoutTomato() {
        addTasks(1);
        TimerActivity timer = openTimer(0);
        StudentHasActivity task = task(timer);
        tap(timer, R.id.imageButtonClear);
        assertEquals(timer.getString(R.string.cancle_timer), shadowOf(dialog()).getMessage().toString());
        // The clear button stays disabled while its question is open, so the question cannot be
        // stacked.
        assertFalse(timer.findViewById(R.id.imageButtonClear).isEnabled());
        // Declining keeps the timer running, which the falling time below shows.
        answer(DialogInterface.BUTTON_NEGATIVE);
        int left = shown(timer);
        pass(Duration.ofSeconds(10));
        assertTrue(shown(timer) < left);
        tap(timer, R.id.imageButtonClear);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(timer.isFinishing());
        assertEquals(0, (int) reload(task).getStatus());
        waitForServerStatus(task, 0);
        assertEquals(1, timeLines(22));
        assertEquals(1, timeLines(5));
        // Cancelling a tomato before it ends stores no tomato record.
        assertEquals(0, Tomato.listAll(Tomato.class).size());
    }

    @Test
    public void finishedTomatoIsSavedSyncedAndEarnsPointAndGold() {
        addTasks(1);
        TimerActivity timer = openTimer(0);
        StudentHasActivity task = task(timer);
        runTomato(timer);
        assertEquals(1, count(0x7f070001));
        waitUntil(() -> Tomato.find(Tomato.class, "sync_status = 0").size() == 1);
        Tomato tomato = Tomato.listAll(Tomato.class).get(0);
        assertEquals(task.getId(), tomato.getStudentHasActivity().getId());
        // 25 minutes is 1500 s. The delta of 1 allows for stamps kept in whole seconds.
        assertEquals(1500, DateHelper.timeElapsedInSeconds(tomato.getStartTime(), tomato.getEndTime()), 1);
        JSONObject onServer = server.table("tomato").get(tomato.getRemoteId());
        assertEquals(reload(task).getRemoteId(), onServer.optString("student_has_activity_id"));
        assertEquals(tomato.getStartTime(), onServer.optString("start_time"));
        JSONObject sent = server.lastRequest("sync_task");
        assertEquals(1, sent.optLong("total_tomato_count"));
        assertEquals(1500, sent.optLong("total_tomato_time"));
        // Point and gold change only after the sync round trip, so this waits instead of asserting
        // at once.
        waitUntil(() -> MainActivity.currentStudent.getPoint() == 1);
        assertEquals(1, MainActivity.currentStudent.getGold());
        assertEquals(1, timeLines(21));
    }

    @Test
    public void breakRunsFiveMinutesThenAnotherTomatoStarts() {
        addTasks(1);
        TimerActivity timer = openTimer(0);
        StudentHasActivity task = task(timer);
        runTomato(timer);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(timer.getString(R.string.break_time_prompt), text(timer, R.id.textViewCategoryName));
        assertEquals(View.INVISIBLE, timer.findViewById(R.id.imageButtonClear).getVisibility());
        // A fresh break shows between 299 and 300 s.
        assertTrue(shown(timer) >= 4 * 60 + 59 && shown(timer) <= 5 * 60);
        tap(timer, R.id.textViewTimer);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(timer.getString(R.string.break_time_now)));
        AlertDialog breakDialog = dialog();
        // At 4:58 into the break the latest dialog is still the same one; 3 s later, at 5:01, the
        // break-done choice has appeared.
        pass(Duration.ofMinutes(4).plusSeconds(58));
        assertEquals(breakDialog, dialog());
        pass(Duration.ofSeconds(3));
        assertEquals(timer.getString(R.string.break_time_done), shadowOf(dialog()).getTitle().toString());
        assertArrayEquals(timer.getResources().getStringArray(R.array.break_done_options), shadowOf(dialog()).getItems());
        assertEquals(1, timeLines(10));
        assertEquals(1, timeLines(11));
        // Item 1 starts another tomato on the same task.
        shadowOf(dialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(timer) >= 24 * 60 + 59);
        assertEquals(task.getTodoActivity().getName(), text(timer, R.id.textViewActivityName));
        assertEquals(View.VISIBLE, timer.findViewById(R.id.imageButtonClear).getVisibility());
        pass(Duration.ofMinutes(1));
        assertTrue(shown(timer) <= 24 * 60);
        // cancelling now keeps the task's tomato: the task is paused, not reset
        tap(timer, R.id.imageButtonClear);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(timer.isFinishing());
        // Cancelling after a finished tomato leaves status 1, so the earned tomato stays, as the
        // comment above says.
        assertEquals(1, (int) reload(task).getStatus());
        waitForServerStatus(task, 1);
        assertEquals(1, timeLines(2));
        assertEquals(1, Tomato.listAll(Tomato.class).size());
    }

    @Test
    public void doneInBreakOffersChoicesAndFinishTaskEndsIt() {
        addTasks(1);
        TimerActivity timer = openTimer(0);
        StudentHasActivity task = task(timer);
        runTomato(timer);
        answer(DialogInterface.BUTTON_POSITIVE);
        pass(Duration.ofMinutes(1));
        tap(timer, R.id.imageButtonDone);
        assertEquals(timer.getString(R.string.break_time_done), shadowOf(dialog()).getTitle().toString());
        // Item 0 ends the task during the break.
        shadowOf(dialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(timer.isFinishing());
        assertEquals(3, (int) reload(task).getStatus());
        waitForServerStatus(task, 3);
        assertEquals(1, timeLines(1));
        // Ending the task early during the break records no time line of type 11, unlike the break
        // that ran its full 5 minutes.
        assertEquals(0, timeLines(11));
    }

    @Test
    public void pauseAfterBreakPausesTaskAndItsNextTimerIsNotInBreak() {
        addTasks(1);
        TimerActivity timer = openTimer(0);
        StudentHasActivity task = task(timer);
        runTomato(timer);
        answer(DialogInterface.BUTTON_POSITIVE);
        // The whole break plus one second elapses, so the break-done choice opens without the Done
        // tap.
        pass(Duration.ofMinutes(5).plusSeconds(1));
        shadowOf(dialog()).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(timer.isFinishing());
        assertEquals(1, (int) reload(task).getStatus());
        assertEquals(1, timeLines(2));
        waitForServerStatus(task, 1);
        // the paused task goes on in a new timer, and Done there asks to finish the task
        TimerActivity again = openTimer(0);
        // Reopening the paused task adds one time line of type 3.
        assertEquals(1, timeLines(3));
        tap(again, R.id.imageButtonDone);
        // The task_finish question, not the break choice, proves the new timer is not in a break.
        assertEquals(again.getString(R.string.task_finish), shadowOf(dialog()).getMessage().toString());
        tap(again, R.id.textViewTimer);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(again.getString(R.string.time_slipped_2)));
    }

    @Test
    public void screenDestroyedInABreakStopsItsTimersAndTheNextTimerIsNotInBreak() {
        addTasks(1);
        TimerActivity timer = openTimer(0);
        runTomato(timer);
        answer(DialogInterface.BUTTON_POSITIVE);
        pass(Duration.ofMinutes(1));
        // the system destroys the screen during the break, as on a rotation
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(timer);
        AlertDialog last = dialog();
        pass(Duration.ofMinutes(5));
        // After the destroy, 5 minutes pass with no break-end time line and no new dialog, so the
        // break's timers were stopped.
        assertEquals(0, timeLines(11));
        assertEquals(last, dialog());
        TimerActivity again = openTimer(0);
        tap(again, R.id.imageButtonDone);
        assertEquals(again.getString(R.string.task_finish), shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void doneEarlyAsksThenGoesOnWithTheChosenNextTask() {
        // Three tasks are added so that two open tasks remain to choose from once the first is
        // finished.
        addTasks(3);
        TimerActivity timer = openTimer(0);
        StudentHasActivity first = task(timer);
        pass(Duration.ofMinutes(10));
        tap(timer, R.id.imageButtonDone);
        assertEquals(timer.getString(R.string.task_finish), shadowOf(dialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, (int) reload(first).getStatus());
        assertEquals(timer.getString(R.string.choose_next_task), shadowOf(dialog()).getTitle().toString());
        ListView choices = dialog().findViewById(R.id.listViewTask);
        layout(choices);
        assertEquals(2, choices.getChildCount());
        RadioButton second = choices.getChildAt(1).findViewById(R.id.radioButtonNextTaskItem);
        // The first choice starts checked; checking the second moves the single checked mark to
        // it.
        assertTrue(((RadioButton) choices.getChildAt(0).findViewById(R.id.radioButtonNextTaskItem)).isChecked());
        assertFalse(second.isChecked());
        tap(second);
        layout(choices);
        assertTrue(((RadioButton) choices.getChildAt(1).findViewById(R.id.radioButtonNextTaskItem)).isChecked());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(timer.isFinishing());
        // Only the chosen task can hold status 2: the first is now 3 and the unchosen one was
        // never opened.
        StudentHasActivity chosen = StudentHasActivity.find(StudentHasActivity.class, "status = 2").get(0);
        assertTrue(second.getText().toString().endsWith(" - " + chosen.getTodoActivity().getName()));
        assertEquals(chosen.getTodoActivity().getName(), text(timer, R.id.textViewActivityName));
        // it goes on in the time left of the same tomato
        assertTrue(Math.abs(shown(timer) - 15 * 60) <= 1);
        waitForServerStatus(first, 3);
        waitForServerStatus(chosen, 2);
        // 15 min plus one second finishes the shared tomato, which stores one tomato record for
        // each of the two tasks.
        pass(Duration.ofMinutes(15).plusSeconds(1));
        waitUntil(() -> Tomato.find(Tomato.class, "sync_status = 0").size() == 2);
        long seconds = 0;
        for (Tomato tomato : Tomato.listAll(Tomato.class)) {
            seconds += DateHelper.timeElapsedInSeconds(tomato.getStartTime(), tomato.getEndTime());
        }
        // together one tomato's 25 minutes, give or take the stamps' whole seconds (so the point
        // that 1500 s earn is not certain here)
        assertEquals(1500, seconds, 2);
    }

    // ---- rules and branches ----

    @Test
    public void doneWithNoOtherOpenTaskClosesTheTimer() {
        addTasks(1);
        TimerActivity timer = openTimer(0);
        StudentHasActivity task = task(timer);
        pass(Duration.ofMinutes(5));
        tap(timer, R.id.imageButtonDone);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(timer.findViewById(R.id.imageButtonDone).isEnabled());
        tap(timer, R.id.imageButtonDone);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(timer.isFinishing());
        // The finish question is still the latest dialog; closing the timer opened no other.
        assertEquals(timer.getString(R.string.task_finish), shadowOf(dialog()).getMessage().toString());
        waitForServerStatus(task, 3);
        waitUntil(() -> Tomato.find(Tomato.class, "sync_status = 0").size() == 1);
        Tomato tomato = Tomato.listAll(Tomato.class).get(0);
        // 5 minutes gives 300 s, within 1 s.
        assertEquals(300, DateHelper.timeElapsedInSeconds(tomato.getStartTime(), tomato.getEndTime()), 1);
        // A 300 s tomato earns no point, unlike the 1500 s tomato in the earlier test.
        assertEquals(0, MainActivity.currentStudent.getPoint());
    }

    @Test
    public void vibrateModeVibratesAtTheEndInsteadOfTheChime() {
        addTasks(1);
        // commit writes synchronously, so the timer sees the setting when it opens.
        PreferenceManager.getDefaultSharedPreferences(home).edit().putBoolean("vibrate", true).commit();
        TimerActivity timer = openTimer(0);
        // Two taps from sound mode reach vibrate mode, as the sound-button test shows.
        tap(timer, R.id.imageButtonSound);
        tap(timer, R.id.imageButtonSound);
        int ticks = ticks();
        runTomato(timer);
        Vibrator vibrator = (Vibrator) timer.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertNotNull(shadowOf(vibrator).getPattern());
        // The raw id that plays once at the end of a tomato in sound mode is never played here,
        // and the per-second count does not grow.
        assertEquals(0, count(0x7f070001));
        assertEquals(ticks, ticks());
        answer(DialogInterface.BUTTON_NEGATIVE);
        // Declining the break stops the vibration that began when the tomato ended.
        assertTrue(shadowOf(vibrator).isCancelled());
    }
}
