/*
 * Covers the first run through MainActivity. It checks student and parent logins against the test
 * server, phone validation, a wrong SMS code, a stopped server, an offer of a newer version,
 * pushing rows made offline, and a second start that skips the login. Each test either uses logIn
 * or starts the app and drives SignupActivity by hand. It then waits on the server's recorded
 * requests and tables, on toasts, or on MainActivity.isAllDataSynced.
 */
package com.zendedor.promodoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.activity.MainActivity;
import com.zendedor.promodoro.model.TimeLine;

import com.zendedor.promodoro.activity.SignupActivity;
import com.zendedor.promodoro.activity.parent.ParentActivity;
import com.zendedor.promodoro.activity.student.StudentActivity;
import com.zendedor.promodoro.model.Province;
import com.zendedor.promodoro.model.Student;
import com.zendedor.promodoro.model.TodoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J1-J3: the start, the SMS code and the login, through MainActivity. */
public class StartTest extends AppTest {

    @Test
    public void studentLogsInAndDataIsLoaded() {
        StudentActivity home = logIn("13800000001", false, StudentActivity.class);
        assertNotNull(home);
        // The stored student value is a remote id; looking it up gives back the phone number used
        // to log in.
        assertEquals("13800000001", Student.findByRemoteId(
                MainActivity.settings.getString("student", null)).getPhone());
        // Exactly three provinces are loaded locally after login.
        assertEquals(3, Province.listAll(Province.class).size());
        assertTrue(TodoActivity.listAll(TodoActivity.class).size() > 0);
        assertEquals(1, server.table("student").size());
    }

    @Test
    public void parentLogsIn() {
        ParentActivity home = logIn("13900000001", true, ParentActivity.class);
        assertNotNull(home);
        assertEquals(1, server.table("parent").size());
        assertTrue(MainActivity.settings.getBoolean("is_parent", false));
    }

    @Test
    public void invalidPhoneIsRefused() {
        startApp();
        SignupActivity signup = next(main, SignupActivity.class);
        type(signup, R.id.input_phone, "12345");
        click(signup, R.id.button_get_sms_code);
        settle();
        assertEquals(signup.getString(R.string.invalid_phone),
                ((EditText) signup.findViewById(R.id.input_phone)).getError().toString());
        // A five-digit number is rejected on the device, so the server never records a
        // request_sms.
        assertNull(server.lastRequest("request_sms"));
    }

    @Test
    public void wrongCodeShowsServerMessageAndButtonWorksAgain() {
        startApp();
        SignupActivity signup = next(main, SignupActivity.class);
        type(signup, R.id.input_phone, "13800000002");
        click(signup, R.id.button_get_sms_code);
        waitUntil(() -> server.lastCode("13800000002", false) != null);
        // Picks whichever of two codes differs from the one the server sent, so the code is always
        // wrong: if the server sent 1111 the test types 2222, otherwise 1111.
        String wrong = server.lastCode("13800000002", false).equals("1111") ? "2222" : "1111";
        type(signup, R.id.input_sms_code, wrong);
        click(signup, R.id.btn_signup);
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the server's error toast, the signup button can be pressed again and the screen
        // stays open.
        assertTrue(signup.findViewById(R.id.btn_signup).isEnabled());
        assertTrue(!signup.isFinishing());
    }

    @Test
    public void smsRequestWithoutServerShowsAnError() {
        startApp();
        SignupActivity signup = next(main, SignupActivity.class);
        // The server is stopped only after the signup screen is open, so the failure comes from
        // the SMS request itself.
        server.stop();
        type(signup, R.id.input_phone, "13800000005");
        click(signup, R.id.button_get_sms_code);
        waitUntil(() -> signup.getString(R.string.system_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void newerVersionIsOffered() {
        server.latestVersion = 60;
        startApp();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // A latest version of 60 is shown in the update dialog as 1.60.
        assertEquals("1.60", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void startPushesRowsMadeOffline() throws Exception {
        logIn("13800000004", false, StudentActivity.class);
        settle();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the new row stays local and unsynced. The network comes back
        // before the restart so that the start can push it.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TimeLine offline = TimeLine.newInstance("offline row", Constant.TIMELINE_TOMATO_START, null);
        assertFalse(MainActivity.isAllDataSynced());
        shadowOf(connectivity).setActiveNetworkInfo(online);

        startApp();
        waitUntil(() -> server.lastRequest("sync_all") != null && MainActivity.isAllDataSynced());
        // The restart sends the offline row in sync_all's time_line array, and the local row then
        // gets a remote id.
        assertEquals("offline row", server.lastRequest("sync_all").getJSONArray("time_line").getJSONObject(0).getString("detail"));
        assertNotNull(TimeLine.findById(TimeLine.class, offline.getId()).getRemoteId());
    }

    @Test
    public void secondStartSkipsLogin() {
        logIn("13800000003", false, StudentActivity.class);
        // The second start goes straight from main to the student home without a login screen.
        startApp();
        next(main, StudentActivity.class);
        assertEquals("13800000003", MainActivity.currentStudent.getPhone());
    }
}
