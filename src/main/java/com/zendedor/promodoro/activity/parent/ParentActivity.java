/*
 * Hosts the parent's main screen: five tab buttons swap fragments into one container, and a
 * toolbar spinner picks which stored Student the tabs show. The chosen student is stored in the
 * static MainActivity.currentStudent, and the current tab is rebuilt so it reads the new choice.
 * Each tab fragment gets this activity as its Interface.CurrentDate, so the selected date lives
 * here and survives tab switches even though each switch creates a fresh fragment. A refresh menu
 * item starts a server fetch behind a modal progress dialog, which the handler closes when it
 * receives message 5. Back and the drawer's logout item end the activity with distinct result
 * codes for the caller.
 */
package com.zendedor.promodoro.activity.parent;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.Common.Interface;
import com.zendedor.promodoro.Helper.DateHelper;
import com.zendedor.promodoro.R;
import com.zendedor.promodoro.RestAPI.RestGetStudentData;
import com.zendedor.promodoro.activity.MainActivity;
import com.zendedor.promodoro.activity.profile.parent.ParentProfileFragment;
import com.zendedor.promodoro.activity.profile.shared.QRCodeCaptureActivity;
import com.zendedor.promodoro.activity.statistic.StatisticFragment;
import com.zendedor.promodoro.activity.support.BaseActivity;
import com.zendedor.promodoro.activity.timeline.TimeLineFragment;
import com.zendedor.promodoro.model.Student;
import com.zendedor.promodoro.reward.ParentRewardFragment;
import com.zendedor.promodoro.util.NetworkUtil;

import de.hdodenhof.circleimageview.CircleImageView;

public class ParentActivity extends BaseActivity implements ParentFragmentDrawer.FragmentDrawerListener, Interface.CurrentDate {

    private static String TAG = ParentActivity.class.getSimpleName();


    /**
     * Index of the tab on display; -1 means none yet, and displayView leaves the container
     * untouched for any value outside 0 to 4.
     */
    private int currentButtonPos = -1;
    private Toolbar mToolbar;
    private Button buttonKnowledge;
    private Button buttonReward;
    private Button buttonTodoList;
    private Button buttonStatistic;
    private Button buttonTimeLine;
    /**
     * Slot index equals each button's tag and the matching displayView case, so the three must
     * stay in step.
     */
    private Button[] fragmentButtons;
    ProgressDialog ringProgressDialog;
    private TextView textViewStudent;
    private CircleImageView circleImageViewStudent;
    /**
     * Date string shared by all tab fragments through getCurrentDate and setCurrentDate; it starts
     * as today's date in onCreate.
     */
    public String currentDate;

    private Context context;
    /**
     * Created without a Looper argument, so it runs on the thread that builds the activity.
     * Message 5 closes the progress dialog opened by the refresh item; every other message is
     * ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 5:
                    // sync with server finished
                    ringProgressDialog.dismiss();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent);
        context = this;

        mToolbar = (Toolbar) findViewById(R.id.parent_toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        final Spinner spinner = (Spinner) findViewById(R.id.toolbar_spinner);
        // The adapter is filled once with every stored Student, so students saved after this point
        // do not appear until the activity is recreated.
        final ParentToolBarSpinnerAdapter parentToolBarSpinnerAdapter = new ParentToolBarSpinnerAdapter(
                this.getLayoutInflater(), Student.listAll(Student.class));
        spinner.setAdapter(parentToolBarSpinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // A null item is ignored, which keeps the previous student and leaves the current
                // tab as it is.
                Student student = parentToolBarSpinnerAdapter.getItem(pos);
                if (student != null) {
                    MainActivity.currentStudent = student;
                    // Rebuilds only the tab already shown, so the fragment re-reads
                    // MainActivity.currentStudent.
                    displayView(currentButtonPos);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        currentDate = DateHelper.todayDate();

        fragmentButtons = new Button[5];
        buttonTodoList = (Button)findViewById(R.id.buttonTodoList);
        buttonTodoList.setTag(0);
        fragmentButtons[0] = buttonTodoList;

        buttonTimeLine =(Button) findViewById(R.id.buttonTimeLine);
        buttonTimeLine.setTag(1);
        fragmentButtons[1] = buttonTimeLine;

        buttonStatistic = (Button)findViewById(R.id.buttonStatistic);
        buttonStatistic.setTag(2);
        fragmentButtons[2] = buttonStatistic;

        buttonReward = (Button)findViewById(R.id.buttonReward);
        buttonReward.setTag(3);
        fragmentButtons[3] = buttonReward;

        buttonKnowledge = (Button)findViewById(R.id.buttonKnowledge);
        buttonKnowledge.setTag(4);
        fragmentButtons[4] = buttonKnowledge;

        for (int i = 0; i < 5; i++) {
            fragmentButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int btnPosition = (Integer) view.getTag();
                    view.setSelected(true);
                    // Behaves like a radio group: the tapped button is selected and every other
                    // slot is cleared.
                    for (int j = 0; j < fragmentButtons.length; j++) {
                        if (btnPosition != j) fragmentButtons[j].setSelected(false);
                    }

                    // Tapping the tab already on display does not recreate its fragment.
                    if (currentButtonPos != btnPosition) {
                        currentButtonPos = btnPosition;
                        displayView(currentButtonPos);
                    }
                }
            });
        }

        currentButtonPos = 0;
        buttonTodoList.setSelected(true);
        displayView(currentButtonPos);
    }

    @Override
    public String getCurrentDate() {
        return currentDate;
    }

    @Override
    public void setCurrentDate(String currentDate) {
        this.currentDate = currentDate;
    }

    /**
     * Puts the student in the toolbar. The title is the nickname, except a null or the literal
     * text "null" shows unset_value instead. The subtitle is the phone number. With no current
     * student, only the title changes, to no_student_connected.
     */
    private void updateStudent() {
        if (MainActivity.currentStudent != null) {
            String nickname = MainActivity.currentStudent.getNickName();

            if (nickname != null && nickname.compareTo("null") != 0)
                setTitle(MainActivity.currentStudent.getNickName());
            else
                setTitle(R.string.unset_value);

            mToolbar.setSubtitle(MainActivity.currentStudent.getPhone());
        } else {
            setTitle(R.string.no_student_connected);
        }
    }

    /**
     * Opens the student picker only when at least one Student is stored. OK makes the choice
     * current, updates the toolbar and rebuilds the tab on display. Add-student starts
     * QRCodeCaptureActivity, whose result comes back in onActivityResult under
     * SCANNING_REQUEST_CODE.
     */
    private View.OnClickListener circleImageViewStudentListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (Student.listAll(Student.class).size() != 0) {
                SelectStudent selectStudent = new SelectStudent();
                String prompt = getResources().getString(R.string.action_choose_student);
                selectStudent.show(ParentActivity.this.context, getLayoutInflater(), prompt,
                        new SelectStudent.selectStudentInterface() {
                            @Override
                            public void OnOkButtonPressed(Student newSelectedStudent) {
                                MainActivity.currentStudent = newSelectedStudent;
                                updateStudent();
                                displayView(currentButtonPos);
                            }

                            @Override
                            public void OnCancelButtonPressed() {
                            }

                            @Override
                            public void OnAddStudentPressed() {
                                Intent intent = new Intent();
                                intent.setClass(context, QRCodeCaptureActivity.class);
                                // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing
                                // QRCodeCaptureActivity in the task instead of stacking another
                                // copy.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivityForResult(intent, Constant.SCANNING_REQUEST_CODE);
                            }
                        });
            }
        }
    };

    /**
     * Builds a brand-new fragment for the position and hands it this activity as its date
     * interface. Any state in the previous fragment is lost except what it saved through that
     * interface. An out-of-range position, such as the initial -1, builds nothing.
     */
    public void displayView(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new ParentTodoFragment();
                ((ParentTodoFragment)fragment).setCurrentDateInterface(this);
                break;
            case 1:
                fragment = TimeLineFragment.newInstance();
                ((TimeLineFragment)fragment).setCurrentDateInterface(this);
                break;
            case 2:
                fragment = new StatisticFragment();
                ((StatisticFragment)fragment).setCurrentDateInterface(this);
                break;
            case 3:
                fragment = new ParentRewardFragment();
                ((ParentRewardFragment)fragment).setCurrentDateInterface(this);
                break;
            case 4:
                fragment = new ParentProfileFragment();
                ((ParentProfileFragment)fragment).setCurrentDateInterface(this);
                break;
            default:
                break;
        }

        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container_body, fragment);
            // commitAllowingStateLoss lets the swap go through even after the activity has saved
            // its state, for example when called from a dialog callback; the swap may then be lost
            // if the activity is restored.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_parent, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.action_refresh:
                // The refresh item has three outcomes: with no current student, a toast; with a
                // connection, a modal dialog plus a RestGetStudentData fetch for the student's
                // remote id; with no connection, a no_network toast.
                if (MainActivity.currentStudent == null)
                    Toast.makeText(this, getResources().getString(R.string.no_student_connected), Toast.LENGTH_SHORT).show();
                else if (NetworkUtil.checkInternetConnection(ParentActivity.this)) {
                    ringProgressDialog = ProgressDialog.show(ParentActivity.this, getResources().getString(R.string.please_wait),
                            getResources().getString(R.string.sync_data_from_server), true);
                    // The dialog cannot be cancelled by the user, so it stays up until the handler
                    // receives message 5.
                    ringProgressDialog.setCancelable(false);
                    new RestGetStudentData(context, handler, MainActivity.currentStudent.getRemoteId()).execute();
                } else
                    Toast.makeText(this, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Constant.SCANNING_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    data.getExtras();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default Back behaviour with a confirmation dialog; setCancelable(false)
        // keeps it open until a button is pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(R.string.exit_now);
        builder.setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // RESULT_EXIT tells the activity that started this one that the user chose
                        // to leave, rather than Back simply closing it.
                        setResult(Constant.RESULT_EXIT);
                        ParentActivity.this.finish();
                    }
                });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Callback from Fragment Drawer
     */
    @Override
    public void onDrawerItemSelected(View view, int position) {
        // Only drawer position 1 acts. It returns RESULT_LOGOUT to the caller and finishes; every
        // other position is ignored.
        switch (position) {
            case 1:
                setResult(Constant.RESULT_LOGOUT);
                finish();
                break;
            default:
        }
    }
}
