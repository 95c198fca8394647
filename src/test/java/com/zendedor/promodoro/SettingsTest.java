/*
 * Drives the student and parent settings, the help pages, logout and the back button under
 * Robolectric, starting from a logged-in home screen. It also checks that choices stored in
 * MainActivity.settings reach the timer. Each test logs in with its own phone number through the
 * AppTest helpers, then moves between screens by clicking rows and taking the started activity
 * with next. The private helpers at the bottom find preference rows in the fragment's list, answer
 * list dialogs, carry the logout result back up the activity chain and start a timer from the
 * to-do list. The main looper is idled after taps so that posted work and dialogs exist before the
 * assertions run.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.zendedor.promodoro.activity.MainActivity;
import com.zendedor.promodoro.activity.SignupActivity;
import com.zendedor.promodoro.activity.TimerActivity;
import com.zendedor.promodoro.activity.help.HelpActivity;
import com.zendedor.promodoro.activity.help.HelpWebViewActivity;
import com.zendedor.promodoro.activity.help.IntroductionActivity;
import com.zendedor.promodoro.activity.parent.ParentActivity;
import com.zendedor.promodoro.activity.producttour.ProductTourActivity;
import com.zendedor.promodoro.activity.setting.parent.ParentSettingActivity;
import com.zendedor.promodoro.activity.setting.parent.WechatPublicActivity;
import com.zendedor.promodoro.activity.setting.student.StudentSettingActivity;
import com.zendedor.promodoro.activity.student.StudentActivity;
import com.zendedor.promodoro.model.StudentHasActivity;
import com.zendedor.promodoro.model.TodoActivity;
import com.zendedor.promodoro.model.Tomato;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** J4, J19, J20, J24's settings: settings, help and logout, from the app's start. */
public class SettingsTest extends AppTest {

    /**
     * Expected sound URIs: the bundled chime resource, an internal ringtone and an external media
     * file. The tests hand them back as picker results and compare them with the data sources of
     * the media players.
     */
    private static final String CHIME = "android.resource://com.zendedor.promodoro/raw/chime";
    private static final String RINGTONE = "content://media/internal/audio/media/3";
    private static final String FILE_SOUND = "content://media/external/audio/media/7";

    @Before
    public void anySoundPlays() {
        // Every data source is reported as 500 ms long with no preparation delay, so the shadow
        // player accepts any sound the app or the preference screen sets instead of treating it as
        // unknown.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @Test
    public void studentSettingsChangeSoundsAndWallpaperAndTheTimerUsesThem() {
        StudentActivity home = logIn("13800000010", false, StudentActivity.class);
        StudentSettingActivity settings = studentSettings(home);
        // On a fresh login the notification sound summary shows the default entry, and the about
        // row's summary begins with the about_desc text.
        assertEquals("铃声", pref(settings, "notification_sound_uri").getSummary().toString());
        assertTrue(pref(settings, "about").getSummary().toString().startsWith(settings.getString(R.string.about_desc)));

        choose(settings, "tick_sound_uri", 0);                     // tick off
        choose(settings, "wallpaper_uri", 2);                      // 背景三
        choose(settings, "notification_sound_uri", 3);             // a file ...
        // Entry 3 opens a chooser instead of storing a value. The picked URI is saved under
        // sound_file_uri, which is separate from notification_sound_uri.
        Intent picker = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse(FILE_SOUND)));
        assertEquals(FILE_SOUND, MainActivity.settings.getString("sound_file_uri", null));
        assertEquals("背景三", pref(settings, "wallpaper_uri").getSummary().toString());

        TimerActivity timer = startTimer(home);
        // Wallpaper entry 2 maps to the bg_3 drawable on the timer's background.
        assertEquals(R.drawable.bg_3,
                shadowOf(timer.findViewById(R.id.timerLayout).getBackground()).getCreatedFromResId());
        // Three seconds is enough for a tick to be set if ticks were on; with ticks off the player
        // still has no data source.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(player(timer)).getDataSource());       // no tick
        finishTomato();
        // When the tomato ends, the notification sound comes from the file the chooser returned.
        assertEquals(DataSource.toDataSource(timer, Uri.parse(FILE_SOUND)), shadowOf(player(timer)).getDataSource());
    }

    @Test
    public void pickersStoreTheirSoundOrGiveBackTheEarlierOne() {
        StudentActivity home = logIn("13800000017", false, StudentActivity.class);
        StudentSettingActivity settings = studentSettings(home);
        choose(settings, "notification_sound_uri", 1);             // 铃声: previewed at once
        // The preview player is a private field of the fragment, so it is read by reflection.
        MediaPlayer preview = ReflectionHelpers.getField(fragment(settings), "player");
        assertEquals(DataSource.toDataSource(settings, Uri.parse(CHIME)), shadowOf(preview).getDataSource());

        choose(settings, "notification_sound_uri", 3);             // a file, but none is picked
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        assertEquals(CHIME, MainActivity.settings.getString("notification_sound_uri", null));
        // An OK result with no data keeps the earlier chime choice and stores an empty
        // sound_file_uri.
        assertEquals("", MainActivity.settings.getString("sound_file_uri", null));

        choose(settings, "notification_sound_uri", 2);             // a system ringtone
        Intent picker = shadowOf(settings).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse(RINGTONE)));
        // A ringtone choice is stored as the marker value system, while the URI from the picker is
        // what the timer plays later.
        assertEquals("system", MainActivity.settings.getString("notification_sound_uri", null));

        choose(settings, "notification_sound_uri", 3);             // a file, but the picker is left
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // A cancelled file chooser leaves the earlier ringtone choice in place.
        assertEquals("system", MainActivity.settings.getString("notification_sound_uri", null));

        TimerActivity timer = startTimer(home);
        finishTomato();
        assertEquals(DataSource.toDataSource(timer, Uri.parse(RINGTONE)), shadowOf(player(timer)).getDataSource());
    }

    @Test
    public void volumeAndVibrateReachTheTimer() {
        StudentActivity home = logIn("13800000011", false, StudentActivity.class);
        StudentSettingActivity settings = studentSettings(home);
        clickPref(settings, "tone_volume");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) shadowOf(dialog).getView()).setProgress(90);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // Tapping the vibrate row turns it from off to on, as the next assertion shows.
        clickPref(settings, "vibrate");
        assertEquals(90, MainActivity.settings.getInt("tone_volume", 0));
        assertTrue(MainActivity.settings.getBoolean("vibrate", false));

        TimerActivity timer = startTimer(home);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        MediaPlayer player = player(timer);
        // With tone_volume stored as 90, the tick player's left volume is expected to be 0.5,
        // within 0.01.
        assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0.01f);
        assertEquals(DataSource.toDataSource(timer, Uri.parse("android.resource://com.zendedor.promodoro/raw/tick")),
                shadowOf(player).getDataSource());

        // Two taps on the sound button move it from sound on, to sound off, to vibrate only.
        click(timer, R.id.imageButtonSound);                       // sound off
        click(timer, R.id.imageButtonSound);                       // vibrate only
        finishTomato();
        // In vibrate-only mode, the end of the tomato starts the shadow vibrator.
        assertTrue(shadowOf((android.os.Vibrator) timer.getSystemService(Activity.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void studentLogoutWhenAllSyncedReturnsToLogin() {
        StudentActivity home = logIn("13800000012", false, StudentActivity.class);
        // Waiting for full sync means logout takes the direct path, with none of the warning
        // dialog shown in the next test.
        waitUntil(MainActivity::isAllDataSynced);
        StudentSettingActivity settings = studentSettings(home);
        click(settings, R.id.buttonLogout);
        assertTrue(settings.isFinishing());
        SignupActivity signup = logoutChain(settings, home);
        // After logout the login screen keeps the phone number, and the stored student key is
        // cleared.
        assertEquals("13800000012", ((EditText) signup.findViewById(R.id.input_phone)).getText().toString());
        assertNull(MainActivity.settings.getString("student", null));
        // The same signup screen accepts a different user. Its result goes back to main, which
        // opens the student home for that user.
        logInOn(signup, "13800000016", false);                     // and the next user gets in
        returnResult(signup, main);
        next(main, StudentActivity.class);
        assertEquals("13800000016", MainActivity.currentStudent.getPhone());
    }

    @Test
    public void logoutWithUnsyncedRowWarnsFirst() {
        StudentActivity home = logIn("13800000013", false, StudentActivity.class);
        settle();
        // The new Tomato row has not reached the server yet, so logout has to warn first.
        new Tomato().save();                                        // waits for the server (sync_status 1)
        assertFalse(MainActivity.isAllDataSynced());
        StudentSettingActivity settings = studentSettings(home);
        click(settings, R.id.buttonLogout);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.logout_with_unsynced_daya), shadowOf(warning).getMessage().toString());
        assertFalse(settings.isFinishing());
        // The warning cannot be dismissed by cancelling; the settings screen finishes only after
        // the positive button is pressed.
        assertFalse(shadowOf(warning).isCancelable());
        press(warning, DialogInterface.BUTTON_POSITIVE);
        assertTrue(settings.isFinishing());
        logoutChain(settings, home);
    }

    @Test
    public void parentSettingsShowAboutAndWechatAndLogOut() {
        ParentActivity home = logIn("13900000010", true, ParentActivity.class);
        // On the parent home, the settings row is reached through the buttonKnowledge tab rather
        // than buttonMine.
        click(home, R.id.buttonKnowledge);
        click(home, R.id.tableRowSetting);
        ParentSettingActivity settings = next(home, ParentSettingActivity.class);
        settle();
        assertTrue(pref(settings, "about").getSummary().toString().startsWith(settings.getString(R.string.about_desc)));
        // The wechat_public row opens its own activity, whose title is the wechat_public string.
        clickPref(settings, "wechat_public");
        WechatPublicActivity wechat = next(settings, WechatPublicActivity.class);
        assertEquals(settings.getString(R.string.wechat_public), wechat.getTitle().toString());

        click(settings, R.id.buttonLogout);
        SignupActivity signup = logoutChain(settings, home);
        // The parent checkbox is still ticked when the login screen opens after a parent logs out.
        assertTrue(((android.widget.CheckBox) signup.findViewById(R.id.checkBoxIsParent)).isChecked());
    }

    @Test
    public void backOnHomeAsksAndThenLeaves() {
        StudentActivity home = logIn("13800000014", false, StudentActivity.class);
        settle();
        home.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.exit_now), shadowOf(ask).getMessage().toString());
        // The negative answer keeps the home screen open; a second back press asks again.
        press(ask, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(home.isFinishing());

        home.onBackPressed();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
        // Leaving the home screen sets result 200. When main gets that result it finishes without
        // starting another screen, unlike the result 100 that logout returns.
        assertEquals(200, shadowOf(home).getResultCode());
        returnResult(home, main);
        assertTrue(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void parentBackLeavesToo() {
        // Same exit path as the student test, for the parent home.
        ParentActivity home = logIn("13900000011", true, ParentActivity.class);
        settle();
        home.onBackPressed();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        returnResult(home, main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void helpOpensIntroductionTourAndEachPageWithItsTitle() {
        StudentActivity home = logIn("13800000015", false, StudentActivity.class);
        // Help sits behind the Mine tab's knowledge row, which is a different path from the parent
        // home.
        click(home, R.id.buttonMine);
        click(home, R.id.tableRowKnowledge);
        HelpActivity help = next(home, HelpActivity.class);

        click(help, R.id.tableRowPromdoroIntroduction);
        assertEquals(help.getString(R.string.promodoro_introduction),
                next(help, IntroductionActivity.class).getTitle().toString());

        click(help, R.id.tableRowHowToUse);
        ProductTourActivity tour = next(help, ProductTourActivity.class);
        // The tour has one page per entry in product_tour_pages. Each Next tap advances one page,
        // and the last tap finishes the tour with RESULT_OK.
        int pages = tour.getResources().getStringArray(R.array.product_tour_pages).length;
        for (int i = 0; i < pages; i++) {
            assertFalse(tour.isFinishing());
            click(tour, R.id.buttonTourNext);
        }
        assertTrue(tour.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tour).getResultCode());

        // Parallel arrays: row i must open a page titled titles[i], so both arrays must keep the
        // same order and length.
        int[] rows = {R.id.tableRowCommonQuestion, R.id.tableRowStatHowTo, R.id.tableRowPromodoroReward,
                R.id.tableRowBaiduPromodoro, R.id.tableRowBaiduTimeManagement, R.id.tableRowBaidu2080,
                R.id.tableRowBaiduFourRules};
        int[] titles = {R.string.promodoro_common_question, R.string.stat_how_to, R.string.promodoro_reward,
                R.string.baidu_promodoro, R.string.baidu_time_management, R.string.baidu_20_80,
                R.string.baidu_four_rules};
        for (int i = 0; i < rows.length; i++) {
            click(help, rows[i]);
            HelpWebViewActivity page = next(help, HelpWebViewActivity.class);
            assertEquals(help.getString(titles[i]), page.getTitle().toString());
            // Only checks that some URL was loaded into the help web view, not which one.
            assertNotNull(shadowOf((WebView) page.findViewById(R.id.webViewHelp)).getLastLoadedUrl());
        }
    }

    // --- helpers ---

    private StudentSettingActivity studentSettings(StudentActivity home) {
        // Uses the Mine tab's setting row. The settle call lets the preference fragment be created
        // before pref looks anything up.
        click(home, R.id.buttonMine);
        click(home, R.id.tableRowSetting);
        StudentSettingActivity settings = next(home, StudentSettingActivity.class);
        settle();
        return settings;
    }

    private PreferenceFragment fragment(Activity settings) {
        // The preference fragment fills android.R.id.content. If no fragment is there, this
        // returns null and the later lookups fail.
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private Preference pref(Activity settings, String key) {
        return fragment(settings).findPreference(key);
    }

    /** Taps the row of a preference in the settings list. */
    private void clickPref(Activity settings, String key) {
        // Rows are matched by object identity with the Preference, so the key must belong to this
        // fragment. The click is given a null view and the row position as its id.
        ListView list = (ListView) fragment(settings).getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == pref(settings, key)) {
                list.performItemClick(null, i, i);
                // Idling runs the click handler, so a dialog or a started activity is ready when
                // this returns.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached when no adapter item is the preference, for example when the key is unknown.
        throw new AssertionError("no row " + key);
    }

    /** Taps a list preference and picks an entry in its dialog. */
    private void choose(Activity settings, String key, int index) {
        clickPref(settings, key);
        // The index is a position in the dialog's entry list. For notification_sound_uri, 1 is the
        // chime, 2 the ringtone picker and 3 the file chooser.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Carries result 100 from the settings up through the home to MainActivity: the login screen opens. */
    private SignupActivity logoutChain(Activity settings, Activity home) {
        // Logout ends the settings screen with result 100. The home screen must finish when it
        // gets that result, and main then opens SignupActivity.
        assertEquals(100, shadowOf(settings).getResultCode());
        returnResult(settings, home);
        assertTrue(home.isFinishing());
        returnResult(home, main);
        return next(main, SignupActivity.class);
    }

    /** Adds a task for today the way the app does, goes to the to-do tab and starts its timer. */
    private TimerActivity startTimer(StudentActivity home) {
        StudentHasActivity.newInstance(TodoActivity.listAll(TodoActivity.class).get(0));
        settle();
        click(home, R.id.buttonTodoList);
        settle();
        RecyclerView list = (RecyclerView) home.findViewById(R.id.todoList);
        // A layout pass is needed before the RecyclerView has child views to click.
        layout(list);
        // The state button of the first row is what starts the timer.
        list.getChildAt(0).findViewById(R.id.stateImageButton).performClick();
        return next(home, TimerActivity.class);
    }

    private void press(AlertDialog dialog, int which) {
        // Idling after the click lets the dialog's listener and anything it posts run before the
        // caller asserts.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void finishTomato() {
        // Twenty-five minutes of main-looper time is long enough for the running tomato to end,
        // and settle finishes the work that follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(25));
        settle();
    }

    private MediaPlayer player(TimerActivity timer) {
        // The timer's player is private and read by reflection. Each call returns whatever the
        // field holds at that moment, so callers read it again after the timer moves on.
        return ReflectionHelpers.getField(timer, "mediaPlayer");
    }
}
