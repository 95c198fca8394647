/*
 * Runs a full-screen 25-minute work countdown for one student task, then an optional 5-minute
 * break, and records each step in the task's status, saved Tomato rows and TimeLine entries.
 * onCreate loads the task by the id passed in the launch extras, wires the buttons and starts the
 * first countdown through createPromodoroTimer. When a countdown finishes, genTomato saves the
 * tomato and breakTime asks whether to rest; breakDone then offers finish, next tomato or pause.
 * The clear and done buttons end a countdown early, marking the task paused, not started or done,
 * and the done path can carry the remaining time over to another of today's tasks. totalTimeLeft,
 * timeElapsed, startTime, isInBreakTimer and soundState are shared by the timers, the buttons and
 * the dialogs.
 */
package com.zendedor.promodoro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.graphics.Palette;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.Helper.DateHelper;
import com.zendedor.promodoro.R;
import com.zendedor.promodoro.activity.student.SelectNextTask;
import com.zendedor.promodoro.model.ActivitySubCategory;
import com.zendedor.promodoro.model.StudentHasActivity;
import com.zendedor.promodoro.model.TimeLine;
import com.zendedor.promodoro.model.Tomato;
import com.zendedor.promodoro.util.SystemUiHider;

import java.io.IOException;
import java.util.List;

public class TimerActivity extends Activity {
    private static final boolean AUTO_HIDE = false;

    /**
     * Length of one tomato in ms (25 × 60000 = 1500000); both the first countdown and the
     * elapsed-time arithmetic use it.
     */
    public static final long PROMODORO_TIMER               = 25 * 60000;

    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;

    /**
     * Break length, 5 × 60000 = 300000 ms, fixed when breakTimer is built in onCreate.
     */
    public static final long BREAK_TIMER = 5 * 60000;
    /**
     * Ms of the current tomato already used, computed on each tomato tick as PROMODORO_TIMER minus
     * the time left; the break timer never writes it, so during a break it still holds the last
     * tomato's value.
     */
    long timeElapsed        = 0;
    /**
     * Length the next createPromodoroTimer countdown starts from. Ticks keep it at the time left,
     * so a timer cancelled early and then recreated resumes from there; the tomato's onFinish sets
     * it back to the full 25 minutes.
     */
    long totalTimeLeft      = PROMODORO_TIMER;
    private static String TAG = TimerActivity.class.getSimpleName();
    private SystemUiHider mSystemUiHider;
    /**
     * Indexes into R.array.break_done_options as picked in breakDone.
     */
    private static final int OPTION_FINISH_TASK = 0;
    private static final int OPTION_NEXT_TOMATO = 1;
    private static final int OPTION_PAUSE_TASK = 2;
    // selected activity

    private StudentHasActivity studentHasActivity;
    private ImageButton imageButtonClear;
    private ImageButton imageButtonDone;
    private ImageButton imageButtonSound;
    private TextView textViewActivityName;
    private TextView textViewCategoryName;
    private TextView textViewTimer;
    private MediaPlayer mediaPlayer;
    /**
     * Timestamp from DateHelper.now() taken when each tomato countdown starts; genTomato stores it
     * as the tomato's start.
     */
    private String startTime;
    /**
     * Fetched lazily in vibrate(), so it stays null until a vibration has been requested; the
     * cancel calls check for null for that reason.
     */
    private Vibrator vibrator;
    /**
     * Belongs to this screen, so a screen closed during a break leaves the next one out of it. It
     * becomes true on the first break tick and is cleared whenever the break ends (breakDone).
     */
    private boolean isInBreakTimer = false;
    /**
     * Replaced by every createPromodoroTimer call, so the cancel paths always act on the latest
     * countdown.
     */
    private CountDownTimer promodoroTimer;
    /**
     * Built once in onCreate but not started there; breakTime starts it, and the same instance is
     * restarted for each break.
     */
    private CountDownTimer breakTimer;
    private Context context;
    private String tickSoundUri;
    private SharedPreferences prefs;
    private boolean vibrate;
    /**
     * Sound mode cycled by the sound button: 0 plays a tick each second and a finish sound, 1 is
     * silent, 2 only vibrates when a countdown ends, and then only when the "vibrate" preference
     * is on.
     */
    private int soundState = 0;

    private static final boolean TOGGLE_ON_CLICK = true;
    private static final int HIDER_FLAGS = SystemUiHider.FLAG_HIDE_NAVIGATION;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar, full screen, and the screen kept on so the countdown stays visible;
        // requestWindowFeature has to run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_timer);
        context = this;
        Bundle bundle = getIntent().getExtras();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The wallpaper preference holds a drawable resource name, resolved to its id at runtime,
        // with "bg_1" used when none is set; getIdentifier returns 0 for a name it cannot find.
        String wallPaper = prefs.getString("wallpaper_uri", "bg_1");
        int wallPaperId = getResources().getIdentifier(wallPaper, "drawable", getPackageName());

        LinearLayout timerLayout = (LinearLayout) findViewById(R.id.timerLayout);
        timerLayout.setBackgroundResource(wallPaperId);

        // Tick sound URI from preferences, falling back to a sound bundled in the app package.
        tickSoundUri = prefs.getString("tick_sound_uri", "android.resource://com.zendedor.promodoro/2131165189");
        vibrate = prefs.getBoolean("vibrate", false);
        // The task id arrives in the launch extras under key "1"; the loaded record becomes the
        // task this screen times.
        long studentHasActivityId = bundle.getLong("1");
        studentHasActivity = StudentHasActivity.findById(StudentHasActivity.class, studentHasActivityId);
        // Opening the screen marks the task as continuing and syncs that status at once, before
        // any tomato exists.
        studentHasActivity.setStatus(Constant.TASK_CONTINUE);
        StudentHasActivity.sync(studentHasActivity);

        textViewCategoryName = (TextView)findViewById(R.id.textViewCategoryName);
        ActivitySubCategory activitySubCategory = studentHasActivity.getTodoActivity().getActivitySubCategory();
        // Shown as "SubCategory(Category)", e.g. a subcategory "Reading" under a category
        // "Homework" gives "Reading(Homework)".
        textViewCategoryName.setText(activitySubCategory.getName() + "(" + activitySubCategory.getActivityCategory().getName() + ")");
        textViewActivityName    = (TextView)findViewById(R.id.textViewActivityName);
        textViewActivityName.setText(studentHasActivity.getTodoActivity().getName());
        textViewTimer = (TextView)findViewById(R.id.textViewTimer);

        textViewTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Elapsed ms turned into mm:ss, e.g. 605000 ms → 605 s → 10 min 5 s → "10:05".
                long secondsElapsed = timeElapsed / 1000;
                long countDownMin = secondsElapsed / 60;
                long countDownSec = secondsElapsed % 60;
                String temp = String.format("%02d:%02d", countDownMin, countDownSec);
                // Both toasts give the same elapsed time; only the closing text differs, the break
                // text while a break is counting and the work text otherwise.
                if (isInBreakTimer) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.time_slipped_1) + " "+ temp+" " + getResources().getString(R.string.break_time_now), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.time_slipped_1) + " "+ temp+" " + getResources().getString(R.string.time_slipped_2), Toast.LENGTH_LONG).show();
                }
            }
        });
        imageButtonSound = (ImageButton)findViewById(R.id.imageButtonSound);
        imageButtonSound.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Each press moves to the next mode and shows its icon: 0 → 1 (sound off), 1 → 2
                // (vibrate), 2 → 0 (sound on).
                if (soundState ==0) {
                    soundState = 1;
                    imageButtonSound.setImageResource(R.drawable.sound_off);
                } else if (soundState == 1) {
                    soundState = 2;
                    imageButtonSound.setImageResource(R.drawable.vibrate);
                } else if (soundState == 2) {
                    soundState = 0;
                    imageButtonSound.setImageResource(R.drawable.sound_on);
                }
            }
        });

        imageButtonClear = (ImageButton)findViewById(R.id.imageButtonClear);
        imageButtonClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Disabled while the confirmation is open so a second press cannot stack dialogs;
                // only the negative button turns it back on, because the positive one closes the
                // screen.
                imageButtonClear.setEnabled(false);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TimerActivity.this);
                // set title
                alertDialogBuilder.setTitle(R.string.title_activity_timer);
                // set dialog message
                alertDialogBuilder
                        .setMessage(R.string.cancle_timer)
                        .setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The cancelled tomato is logged first; the timeline then gets
                                // either a pause or a cancel entry for the task.
                                TimeLine.newInstance(context, Constant.TIMELINE_TOMATO_CANCEL, studentHasActivity.getTodoActivity());
                                SystemClock.sleep(1000); // make timestamp of task begin and end is different
                                // Saved tomatoes decide the new status: with at least one the task
                                // becomes paused, keeping the recorded work, and with none it goes
                                // back to not started.
                                List<Tomato>tomatoList = Tomato.find(Tomato.class, "student_has_activity = ?", String.valueOf(studentHasActivity.getId()));
                                if (tomatoList.size() >0) {
                                    // if tomato exist, mark activity as paused
                                    studentHasActivity.setStatus(Constant.TASK_PAUSED);
                                    TimeLine.newInstance(context, Constant.TIMELINE_ACTIVITY_PAUSE, studentHasActivity.getTodoActivity());
                                } else {
                                    //set activity status to new
                                    studentHasActivity.setStatus(Constant.TASK_NOT_STARTED);
                                    // add time line to mark as activity quit
                                    TimeLine.newInstance(context, Constant.TIMELINE_ACTIVITY_CANCEL, studentHasActivity.getTodoActivity());
                                }
                                studentHasActivity.save();
                                StudentHasActivity.sync(studentHasActivity);
                                // Both timers are stopped before finish() so neither can tick or
                                // raise its onFinish dialog after the screen is gone; sound and
                                // vibration are cut for the same reason.
                                promodoroTimer.cancel();
                                breakTimer.cancel();
                                if (mediaPlayer.isPlaying()) {
                                    mediaPlayer.stop();
                                }
                                if (vibrator != null){
                                    vibrator.cancel();
                                }
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                imageButtonClear.setEnabled(true);
                                dialog.dismiss();
                            }
                        });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();
                // Back presses and outside taps cannot close the dialog, so the clear button is
                // re-enabled only through one of its two buttons.
                alertDialog.setCancelable(false);
                // show it
                alertDialog.show();
            }
        });
        imageButtonDone = (ImageButton)findViewById(R.id.imageButtonDone);

        imageButtonDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                imageButtonDone.setEnabled(false);
                // During a break the done button ends the break at once and goes straight to the
                // break-end choices, with no confirmation.
                if (isInBreakTimer) {
                    breakTimer.cancel();
                    isInBreakTimer = false;
                    breakDone();
                } else{
                    //create dialog ask user to confirm Status change from In Porccess to Finished
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TimerActivity.this);
                    // set dialog message
                    alertDialogBuilder
                            .setMessage(R.string.task_finish)
                            .setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Finishing early stops the running tomato and marks the task
                                    // done, but the partial tomato from startTime to now is still
                                    // saved by genTomato.
                                    TimeLine.newInstance(context, Constant.TIMELINE_TOMATO_FINISH_EARLY, studentHasActivity.getTodoActivity());
                                    promodoroTimer.cancel();
                                    if (mediaPlayer.isPlaying()) {
                                        mediaPlayer.stop();
                                    }
                                    if (vibrator != null) {
                                        vibrator.cancel();
                                    }
                                    studentHasActivity.setStatus(Constant.TASK_DONE);
                                    studentHasActivity.save();
                                    genTomato(startTime, studentHasActivity);
                                    SystemClock.sleep(1000); // make timestamp of task begin and end is different
                                    TimeLine.newInstance(context, Constant.TIMELINE_ACTIVITY_FINISH, studentHasActivity.getTodoActivity());
                                    dialog.dismiss();
                                    // Today's tasks for the current student that are not started
                                    // or paused, ordered by status ascending; these are the
                                    // candidates for the rest of the tomato.
                                    List<StudentHasActivity>studentHasActivityList =    StudentHasActivity.find(StudentHasActivity.class,
                                            "today_date = ?  and (status = ? or status = ?) and student = ?",
                                            new String[]{DateHelper.todayDate(), Integer.toString(Constant.TASK_NOT_STARTED), Integer.toString(Constant.TASK_PAUSED), String.valueOf(MainActivity.currentStudent.getId())},
                                            null, "status ASC ", null);
                                    //display options to allow student to continue the task
                                    if (timeElapsed < 1497000 && studentHasActivityList.size() >0) {
                                        SelectNextTask selectNextTask = new SelectNextTask();
                                        String title = getResources().getString(R.string.choose_next_task);
                                        // The picker's callback switches this screen to the chosen
                                        // task: logs its start, shows its names, marks it
                                        // continuing and syncs it.
                                        selectNextTask.show(context, getLayoutInflater(), title, new SelectNextTask.selectNextTaskInterface() {
                                            @Override
                                            public void OnOkButtonPressed(StudentHasActivity activity) {
                                                Log.d(TAG, "choose new activity to continue tomato " +activity.getTodoActivity().getName());
                                                studentHasActivity = activity;
                                                TimeLine.newInstance(context, Constant.TIMELINE_ACTIVITY_START, studentHasActivity.getTodoActivity());
                                                ActivitySubCategory  activitySubCategory = studentHasActivity.getTodoActivity().getActivitySubCategory();
                                                textViewCategoryName.setText(activitySubCategory.getName() + "(" + activitySubCategory.getActivityCategory().getName() + ")");
                                                textViewActivityName.setText(studentHasActivity.getTodoActivity().getName());
                                                studentHasActivity.setStatus(Constant.TASK_CONTINUE);
                                                studentHasActivity.save();
                                                Log.d(TAG, "sync activity  status and time line for selected activity");
                                                StudentHasActivity.sync(studentHasActivity);
                                                //start new tomato
                                                createPromodoroTimer();
                                                // Re-enabled here, since this path never passes
                                                // through the confirmation's negative button.
                                                imageButtonDone.setEnabled(true);
                                            }
                                        });
                                    }else {
                                        finish();
                                    }
                                }
                            })
                            .setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    imageButtonDone.setEnabled(true);
                                    dialog.dismiss();
                                }
                            });

                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.setCancelable(false);
                    // show it
                    alertDialog.show();
                }
            }
        });
        createPromodoroTimer();
        // Counts 300000 ms in 1-second ticks; unlike the tomato timer it does not write
        // timeElapsed or totalTimeLeft.
        breakTimer = new CountDownTimer(BREAK_TIMER, 1000) {

            public void onTick(long millisUntilFinished) {
                // Set on every tick so the timer text and the done button switch to break
                // behaviour while this countdown runs.
                isInBreakTimer = true;
                // e.g. 299000 ms left → 299 s → 4 min 59 s → "04:59".
                long secondsLeft = millisUntilFinished / 1000;
                long countDownMinute = secondsLeft / 60;
                long countDownSec = secondsLeft % 60;
                textViewTimer.setText(String.format("%02d:%02d", countDownMinute, countDownSec));
                if (soundState ==0)  {
                    playTick();
                }
            }

            @Override
            public void onFinish() {
                // The break end uses the same modes as the tomato end: sound in mode 0, vibration
                // in mode 2, nothing in mode 1.
                if (soundState ==0)  {
                    playFinishSound();
                }
                if (soundState ==2)  {
                    vibrate();
                }
                // A break that runs out is logged, then breakDone offers the next step.
                TimeLine.newInstance(context, Constant.TIMELINE_BREAK_TIME_END, studentHasActivity.getTodoActivity());
                breakDone();
            }

        };
    }

    private void createPromodoroTimer() {
        // Each new countdown records its own start time and a tomato-start timeline entry, also
        // when it resumes a remainder.
        startTime = DateHelper.now();
        TimeLine.newInstance(context, Constant.TIMELINE_TOMATO_START, studentHasActivity.getTodoActivity());
        // Starts from totalTimeLeft rather than PROMODORO_TIMER and begins counting immediately.
        promodoroTimer = new CountDownTimer(totalTimeLeft, 1000) {


            public void onTick(long millisUntilFinished) {

                // Both fields are updated on every tick, e.g. 1499000 ms left gives timeElapsed
                // 1000 and "24:59" on screen.
                totalTimeLeft = millisUntilFinished;
                // Measured against the full 25 minutes, so a resumed 15:00 countdown with 14:00
                // left gives 11 minutes elapsed.
                timeElapsed = PROMODORO_TIMER - millisUntilFinished;
                long secondsLeft = millisUntilFinished / 1000;
                long countDownMinute = secondsLeft / 60;
                long countDownSec = secondsLeft % 60;
                textViewTimer.setText(String.format("%02d:%02d", countDownMinute, countDownSec));
                if (soundState ==0) {
                    playTick();
                }
            }

            @Override
            public void onFinish() {
                // Resets the length so the next createPromodoroTimer call runs a full 25 minutes.
                totalTimeLeft = PROMODORO_TIMER;
                if (soundState ==0)  {
                    playFinishSound();
                }
                if (soundState ==2)  {
                    vibrate();
                }
                TimeLine.newInstance(context, Constant.TIMELINE_TOMATO_FINISH, studentHasActivity.getTodoActivity());
                //save tomato
                genTomato(startTime, studentHasActivity);
                breakTime();
            }

        }.start();
    }

    /**
     * Saves one Tomato for the given task from startTime to the current time, then syncs the task;
     * both the normal finish and the early finish come through here.
     */
    public void genTomato(String startTime, StudentHasActivity studentHasActivity) {
        String endTime = DateHelper.now();
        Log.d(TAG, "create new tomato start on : " + startTime + " end on :" + endTime);
        Tomato tomato = new Tomato();
        tomato.setStudentHasActivity(studentHasActivity);
        tomato.setStartTime(startTime);
        tomato.setEndTime(endTime);
        tomato.save();
        StudentHasActivity.sync(studentHasActivity);
    }
    /**
     * Shown after each completed tomato: the positive choice switches the view to break mode and
     * starts the break timer, and the negative one skips straight to breakDone. The clear button
     * stays hidden for the whole break until the next-tomato choice shows it again.
     */
    public void breakTime() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set dialog message
        alertDialogBuilder
                .setMessage(R.string.break_time_finish)
                .setPositiveButton(R.string.break_time_confirm,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Break mode hides the clear button, puts a break prompt where the
                        // category was and blanks the task name; any finish sound or vibration
                        // still running is stopped first.
                        imageButtonClear.setVisibility(View.INVISIBLE);
                        textViewCategoryName.setText(R.string.break_time_prompt);
                        textViewActivityName.setText("");
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }
                        if (vibrator != null) {
                            vibrator.cancel();
                        }
                        TimeLine.newInstance(context, Constant.TIMELINE_BREAK_TIME_START, studentHasActivity.getTodoActivity());

                        // The same breakTimer instance is restarted for each break and counts a
                        // fresh 5 minutes.
                        breakTimer.start();
                    }
                })
                .setNegativeButton(R.string.break_time_skip, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }
                        if (vibrator != null){
                            vibrator.cancel();
                        }
                        breakDone();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        // show it
        alertDialog.show();
    }

    /**
     * Reached when the break timer runs out, when the break is skipped, or when done is pressed
     * during a break; the break timer is cancelled and the flag cleared each time so it cannot
     * fire again. The non-cancelable list makes the user pick one of the three options.
     */
    public void breakDone() {
        breakTimer.cancel();
        isInBreakTimer = false;
        imageButtonDone.setVisibility(View.VISIBLE);
        // create dialog box
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set the dialog title
        alertDialogBuilder
                .setTitle(R.string.break_time_done)
                .setItems(R.array.break_done_options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The indexes follow the order of R.array.break_done_options, so the OPTION_*
                // constants must keep matching that array.
                switch (which) {
                    // Finishes the whole task: status done, saved, synced, logged, and the screen
                    // closed.
                    case OPTION_FINISH_TASK:

                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }
                        if (vibrator != null){
                            vibrator.cancel();
                        }
                        promodoroTimer.cancel();
                        //set activity to DONE
                        studentHasActivity.setStatus(Constant.TASK_DONE);
                        studentHasActivity.save();
                        // add time line to mark finish the task
                        StudentHasActivity.sync(studentHasActivity);
                        TimeLine.newInstance(context, Constant.TIMELINE_ACTIVITY_FINISH, studentHasActivity.getTodoActivity());
                        finish();
                        break;
                    // Back to work on the same task: views restored from break mode and a new
                    // countdown started; totalTimeLeft was reset when the tomato finished, so it
                    // runs a full 25 minutes.
                    case OPTION_NEXT_TOMATO:
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }
                        if (vibrator != null){
                            vibrator.cancel();
                        }
                        // display 25 minutes timer

                        imageButtonClear.setVisibility(View.VISIBLE);
                        // The done button has to be re-enabled here, because a press during the
                        // break left it disabled.
                        imageButtonDone.setEnabled(true);
                        isInBreakTimer  = false;
                        ActivitySubCategory  activitySubCategory = studentHasActivity.getTodoActivity().getActivitySubCategory();
                        textViewCategoryName.setText(activitySubCategory.getName() + "(" + activitySubCategory.getActivityCategory().getName() + ")");
                        textViewActivityName.setText(studentHasActivity.getTodoActivity().getName());
                        studentHasActivity.save();
                        createPromodoroTimer();
                        break;
                    // Pauses the task so it can be resumed later, logs the pause and closes the
                    // screen.
                    case OPTION_PAUSE_TASK:
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }
                        if (vibrator != null){
                            vibrator.cancel();
                        }
                        promodoroTimer.cancel();
                        studentHasActivity.setStatus(Constant.TASK_PAUSED);
                        studentHasActivity.save();
                        StudentHasActivity.sync(studentHasActivity);
                        TimeLine.newInstance(context, Constant.TIMELINE_ACTIVITY_PAUSE, studentHasActivity.getTodoActivity());
                        finish();
                        break;
                }
            }
        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        // show it
        alertDialog.show();
    }

    /**
     * Vibrates only when the "vibrate" preference is on, read fresh at each call rather than from
     * the field cached in onCreate.
     */
    private void vibrate() {
        if (prefs.getBoolean("vibrate", false)) {
            if (vibrator == null) {
                vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
            }
            // Elements alternate off and on durations in ms, starting with an off wait, and add up
            // to 16500 ms; -1 plays the pattern once without repeating.
            long[] pattern = {0, 500, 1000, 0, 1000,1000, 0, 1500,1000, 0, 2000,1000, 0, 2500,1000,  0, 3000, 1000}; // OFF/ON/OFF/ON...
            vibrator.vibrate(pattern, -1);
        }
    }

    /**
     * Stops any tick still playing, then resolves the URI: "system" or "file" redirects to the URI
     * stored under system_sound_uri or sound_file_uri, any other non-empty value is played
     * directly, and an empty result plays nothing. An IOException while loading is printed and the
     * sound skipped.
     */
    private void playFinishSound() {
        if(mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        try {

            String notificationSoundUri = prefs.getString("notification_sound_uri", "android.resource://com.zendedor.promodoro/2131165185");
            if (!notificationSoundUri.equals("") ) {
                if (notificationSoundUri.equals("system") ){
                    notificationSoundUri = prefs.getString("system_sound_uri", "");
                } else if (notificationSoundUri.equals("file") ){
                    notificationSoundUri = prefs.getString("sound_file_uri", "");
                }
                if (!notificationSoundUri.equals("")) {
                    Log.v(TAG, "Playing Uri: " + notificationSoundUri);

                    // reset() returns the player to idle so a new data source can be set; one
                    // player is reused for ticks and finish sounds alike.
                    mediaPlayer.reset();
                    // tone_volume 0 leaves the player's volume as it is; otherwise the gain is 1 −
                    // ln(100 − v)/ln(100), e.g. v = 50 gives 1 − 0.849 ≈ 0.15 and v = 90 gives 1 −
                    // 0.5 = 0.5.
                    int currVolume = prefs.getInt("tone_volume", 0);
                    if (currVolume != 0) {
                        final float volumeLog = (float) (Math.log(100 - currVolume) / Math.log(100));
                        mediaPlayer.setVolume(1 - volumeLog,1 - volumeLog);
                    }
                    mediaPlayer.setDataSource(this, Uri.parse(notificationSoundUri));
                    // prepare() loads synchronously, so start() can follow straight away.
                    mediaPlayer.prepare();
                    mediaPlayer.setLooping(false);
                    mediaPlayer.start();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the shared player on first use, then reloads and restarts the tick sound on every
     * call, which both timers make once per second when soundState is 0; the same volume curve as
     * the finish sound applies.
     */
    private void playTick() {
        if (mediaPlayer == null) {
            mediaPlayer =  new MediaPlayer();
        }
        try {
            if (!tickSoundUri.equals("")) {
                Log.v(TAG, "Playing Uri: " + tickSoundUri);
                mediaPlayer.reset();
                int currVolume = prefs.getInt("tone_volume", 0);
                if (currVolume != 0) {
                    final float volumeLog = (float) (Math.log(100 - currVolume) / Math.log(100));
                    mediaPlayer.setVolume(1 - volumeLog,1 - volumeLog);
                }
                mediaPlayer.setDataSource(this, Uri.parse(tickSoundUri));
                mediaPlayer.prepare();
                mediaPlayer.setLooping(false);
                mediaPlayer.start();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * The timers stop with the screen, so a destroyed screen saves no tomato and shows no dialog,
     * and the player's resources are freed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        promodoroTimer.cancel();
        breakTimer.cancel();
        // The player is created lazily by the first tick, so it can still be null when no tick was
        // ever played.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    /**
     * The back key does nothing here, so leaving goes through the clear, done or break-end choices
     * that call finish().
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Colours the text with the swatch's title text colour and shows it; a null swatch hides the
     * view with GONE so it takes no layout space.
     */
    public void setViewSwatch(TextView view, Palette.Swatch swatch) {
        if(swatch != null ) {
            view.setTextColor(swatch.getTitleTextColor());
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

}
