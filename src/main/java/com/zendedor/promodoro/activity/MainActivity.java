/*
 * Routes the app on launch and holds the session in static fields. onCreate reads the settings,
 * starts a version check, and loads the current student, plus the current parent for a parent
 * account, by the remote ids stored there. Without that account it starts SignupActivity. After a
 * successful login it reloads everything from the server behind a progress dialog and opens the
 * home screen when the handler gets message 5 or 7. Otherwise unsynced rows are pushed in the
 * background and the home screen opens at once. Home screens are started for a result, so any
 * return other than logout finishes the app.
 */
package com.zendedor.promodoro.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.R;
import com.zendedor.promodoro.RestAPI.RestCheckApkVersion;
import com.zendedor.promodoro.RestAPI.RestGetAllData;
import com.zendedor.promodoro.RestAPI.RestSyncAll;
import com.zendedor.promodoro.activity.parent.ParentActivity;
import com.zendedor.promodoro.activity.student.StudentActivity;
import com.zendedor.promodoro.model.Parent;
import com.zendedor.promodoro.model.Redeem;
import com.zendedor.promodoro.model.RewardPlan;
import com.zendedor.promodoro.model.Student;
import com.zendedor.promodoro.model.StudentHasActivity;
import com.zendedor.promodoro.model.TimeLine;
import com.zendedor.promodoro.model.TimeTable;
import com.zendedor.promodoro.model.Tomato;

/**
 * The launcher. Opens the login screen when no one is logged in, otherwise restores the current
 * student or parent from the settings and opens their home; checks the version and pushes unsynced
 * rows on the way.
 */
public class MainActivity extends AppCompatActivity {

    public static final String PRODUCT_ID = "1";

    /**
     * Filled in onCreate from the remote ids kept in settings; null when no stored row matches.
     */
    public static Student currentStudent;
    public static Parent currentParent;
    /**
     * Default shared preferences, assigned in onCreate; any code that reads this field before this
     * activity is created sees null.
     */
    public static SharedPreferences settings;
    public static boolean isParent;

    private ProgressDialog progressDialog;

    /**
     * Created on the main thread, so it handles messages from the REST tasks there; codes other
     * than 0, 5 and 7 are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: // a newer version
                    // The bundle carries "version_name", used as the dialog message, and "url",
                    // used as the download link.
                    showUpdate(msg.getData());
                    break;
                case 5: // all data loaded after a login
                case 7:
                    // Guarded because the progress dialog is only created after a login.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    openHome();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key counts as a student account.
        isParent = settings.getBoolean("is_parent", false);

        // Runs alongside the rest of onCreate; a newer version is reported later as message 0.
        new RestCheckApkVersion(this, handler).execute();

        // Looked up by the remote id saved at login, with "0" used when none is stored; no match
        // leaves the field null.
        currentStudent = Student.findByRemoteId(settings.getString("student", "0"));
        currentParent = isParent ? Parent.findByRemoteId(settings.getString("parent", "0")) : null;
        // Which account must exist depends on the role: a parent needs currentParent, a student
        // needs currentStudent.
        if (isParent ? currentParent == null : currentStudent == null) {
            startActivityForResult(new Intent(this, SignupActivity.class), Constant.REQUEST_LOGIN);
            return;
        }
        if (!isAllDataSynced()) {
            // Started only when some table holds an unsynced row; it runs in the background while
            // the home screen opens.
            new RestSyncAll(this).execute();
        }
        openHome();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constant.REQUEST_LOGIN) {
            if (resultCode == RESULT_OK) {
                // Login has just emptied the database, so everything is loaded again.
                isParent = settings.getBoolean("is_parent", false);
                progressDialog = ProgressDialog.show(this, getString(R.string.please_wait),
                        getString(R.string.sync_data_from_server), true);
                // The home screen opens only when the handler receives message 5 or 7.
                new RestGetAllData(this, handler).execute();
            } else {
                // Leaving the login screen without success closes the app.
                finish();
            }
        } else if (resultCode == Constant.RESULT_LOGOUT) {
            // A home screen returned with logout, so the login screen starts again.
            startActivityForResult(new Intent(this, SignupActivity.class), Constant.REQUEST_LOGIN);
        } else {
            // Any other return from a home screen, such as Back, ends the app.
            finish();
        }
    }

    private void openHome() {
        if (isParent) {
            // Started for a result so that its return is handled in onActivityResult.
            startActivityForResult(new Intent(this, ParentActivity.class), Constant.PARENT_ACTIVITY);
        } else {
            startActivityForResult(new Intent(this, StudentActivity.class), Constant.STUDENT_ACTIVITY);
        }
    }

    private void showUpdate(final Bundle bundle) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.new_version)
                .setMessage(bundle.getString("version_name"))
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the server-supplied url in whatever app handles it, normally a
                        // browser.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bundle.getString("url"))));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * True when no row waits for the server (sync_status 1) in any synced table.
     */
    public static boolean isAllDataSynced() {
        // Counts the not-synced rows in each of the six tables; && stops at the first table with a
        // non-zero count.
        String notSynced = String.valueOf(Constant.ITEM_NOT_SYNCED);
        return StudentHasActivity.count(StudentHasActivity.class, "sync_status = ?", new String[]{notSynced}) == 0
                && Tomato.count(Tomato.class, "sync_status = ?", new String[]{notSynced}) == 0
                && TimeLine.count(TimeLine.class, "sync_status = ?", new String[]{notSynced}) == 0
                && TimeTable.count(TimeTable.class, "sync_status = ?", new String[]{notSynced}) == 0
                && RewardPlan.count(RewardPlan.class, "sync_status = ?", new String[]{notSynced}) == 0
                && Redeem.count(Redeem.class, "sync_status = ?", new String[]{notSynced}) == 0;
    }
}
