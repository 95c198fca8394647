package com.zendedor.promodoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zendedor.promodoro.activity.MainActivity;
import com.zendedor.promodoro.activity.SignupActivity;
import com.zendedor.stubs.StubServer;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Base of the tests that drive the app as a user would: a fresh stand-in server for each test, the
 * app pointed at it, and steps to start MainActivity, log in and follow the screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StubServer server;
    protected MainActivity main;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(0);
        System.setProperty("promodoro.server", server.url());
    }

    @After
    public void stopServer() {
        // The app's background tasks run out within the test that started them, not in the next
        // one's set-up.
        settle();
        server.stop();
    }

    /** Runs the main looper until the condition holds, while the app's background tasks work. */
    protected void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out waiting");
    }

    /**
     * Lets the app's background tasks and the results they post run out: a quiet while (30 checks
     * in a row) with no task in AsyncTask's pool and nothing due on the main looper.
     */
    protected void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int[] quiet = {0};
        waitUntil(() -> (quiet[0] = pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                && shadowOf(Looper.getMainLooper()).isIdle() ? quiet[0] + 1 : 0) == 30);
    }

    protected MainActivity startApp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return main;
    }

    /** Waits for the activity that `from` starts next, checks its class and brings it up. */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        final ShadowActivity shadow = shadowOf(from);
        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadow.getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Hands a finished activity's result back to the one that started it for a result. */
    protected void returnResult(Activity child, Activity parent) {
        ShadowActivity shadow = shadowOf(child);
        Intent request = new Intent(child.getIntent()).setClass(parent, child.getClass());
        shadowOf(parent).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the posted work, then lays the view out on a tall screen, so that lists bind their rows. */
    protected static void layout(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    protected void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // The app's background tasks and their broadcasts run out first: Robolectric would deliver
        // a broadcast even to a receiver that the click unregisters, which a phone does not.
        settle();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Requests a code on the login screen and logs in with it; the login screen finishes. */
    protected void logInOn(final SignupActivity signup, String phone, boolean parent) {
        ((CheckBox) signup.findViewById(R.id.checkBoxIsParent)).setChecked(parent);
        type(signup, R.id.input_phone, phone);
        final Object before = server.lastRequest("request_sms");
        click(signup, R.id.button_get_sms_code);
        waitUntil(() -> server.lastRequest("request_sms") != before);
        type(signup, R.id.input_sms_code, server.lastCode(phone, parent));
        click(signup, R.id.btn_signup);
        waitUntil(signup::isFinishing);
    }

    /** From a new start: logs in and returns the home the app opens (StudentActivity or ParentActivity). */
    protected <T extends Activity> T logIn(String phone, boolean parent, Class<T> home) {
        startApp();
        SignupActivity signup = next(main, SignupActivity.class);
        logInOn(signup, phone, parent);
        returnResult(signup, main);
        return next(main, home);
    }
}
