package com.zendedor.promodoro.activity.student;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.Common.Interface;
import com.zendedor.promodoro.Helper.DateHelper;
import com.zendedor.promodoro.Helper.ItemTouchHelperCallback;
import com.zendedor.promodoro.R;
import com.zendedor.promodoro.activity.MainActivity;
import com.zendedor.promodoro.activity.TimerActivity;
import com.zendedor.promodoro.activity.support.BaseFragment;
import com.zendedor.promodoro.adapter.TemplateListAdapter;
import com.zendedor.promodoro.adapter.TodoListAdapter;
import com.zendedor.promodoro.model.ActivityCategory;
import com.zendedor.promodoro.model.ActivitySubCategory;
import com.zendedor.promodoro.model.ActivityTemplate;
import com.zendedor.promodoro.model.StudentHasActivity;
import com.zendedor.promodoro.model.TimeLine;
import com.zendedor.promodoro.model.TimeTable;
import com.zendedor.promodoro.model.TodoActivity;
import com.zendedor.promodoro.model.Tomato;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.List;

import org.json.JSONObject;

/**
 * The host activity must be an AppCompatActivity with a support action bar, and a StudentActivity
 * for the add-task action, because both casts are made without checks.
 */
public class StudentTodoFragment extends BaseFragment {

    private static String TAG = StudentTodoFragment.class.getSimpleName();

    private FloatingActionButton newTaskButton;
    private SlidingUpPanelLayout slidingUpPanelLayout;
    private RecyclerView mRecyclerView;
    private StaggeredGridLayoutManager mStaggeredLayoutManager;
    private TodoListAdapter mAdapter;

    private TextView textviewTaskTotal;
    private TextView textviewTaskCompleted;
    private TextView textviewTaskIncompleted;

    private TextView textViewTimeLineDate;
    private TextView textViewTimeLineWeekDay;
    private TextView textViewSchoolWork;
    private TextView textViewScheduleFinish;
    private TextView textViewStudyTimeUsed;
    private TextView textViewPointFromStudy;
    private TextView textViewPointFromAward;
    private TextView textViewPointTotal;
    private TextView textViewTimeLeftToFinish;
    private ImageView imageViewLeft;
    private TextView textViewGold;

    private ImageView imageViewRight;

    /**
     * Stays within 0..6. The arrows wrap it, so the offset runs from -6 (six days back) to 0
     * (today).
     */
    private int currentNumber = 6; // 6 is today, currentNumber - 6 is the day offset from today
    private String currentDate;
    /**
     * Optional and set from outside through setCurrentDateInterface. When present, it supplies the
     * starting day in onCreateView and receives every change, so the chosen day outlives this
     * fragment's view.
     */
    Interface.CurrentDate currentDateInterface;

    private Menu menu;

    private ImageButton imageButtonSortTodoList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the framework does not call onCreateOptionsMenu or
        // onPrepareOptionsMenu for this fragment, and the template and add-task actions never
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_student_todo, container, false);
        // set title
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_todo);
        // Sliding up panel layout
        slidingUpPanelLayout = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);
        // Only anchoring refreshes the panel's figures. Sliding, expanding, collapsing and hiding
        // only log, so a fully expanded panel shows whatever was last computed.
        slidingUpPanelLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                Log.i(TAG, "onPanelSlide, offset " + slideOffset);
            }

            @Override
            public void onPanelExpanded(View panel) {
                Log.i(TAG, "onPanelExpanded");

            }

            @Override
            public void onPanelCollapsed(View panel) {
                Log.i(TAG, "onPanelCollapsed");

            }

            @Override
            public void onPanelAnchored(View panel) {
                Log.i(TAG, "onPanelAnchored");
                updateSlideView();
            }

            @Override
            public void onPanelHidden(View panel) {
                Log.i(TAG, "onPanelHidden");

            }
        });
        // Gives the panel a halfway stop, which is the state that triggers updateSlideView above.
        slidingUpPanelLayout.setAnchorPoint(0.5f);


        // DateTime
        textviewTaskTotal = (TextView) rootView.findViewById(R.id.textViewTaskTotal);
        textviewTaskCompleted = (TextView) rootView.findViewById(R.id.textViewTaskCompleted);
        textviewTaskIncompleted = (TextView) rootView.findViewById(R.id.textViewTaskIncompleted);
        textViewTimeLineDate = (TextView) rootView.findViewById(R.id.textViewTimeLineDate);
        textViewTimeLineWeekDay = (TextView) rootView.findViewById(R.id.textViewTimeLineWeekDay);

        // The callback's saved number and date win over the field defaults, so they must be set
        // before this view is created for a recreated fragment to reopen on the same day.
        if (currentDateInterface != null) {
            currentNumber = currentDateInterface.getCurrentDateNumber();
            currentDate = currentDateInterface.getCurrentDate();
        } else {
            // With no callback the default counter of 6 gives offset 0, which is today.
            currentDate = DateHelper.getNumOfDayBeforeToday(currentNumber - 6);
        }

        // These first labels are placeholders: updateTaskTextViews, called at the end of this
        // method, replaces both with the selected day's date and weekday, or "today" or
        // "yesterday".
        String dayOfWeek = DateHelper.dayOfWeek();
        textViewTimeLineDate.setText(DateHelper.todayDateLocal() + "  " + dayOfWeek);
        textViewTimeLineWeekDay.setText(dayOfWeek);

        // left arrow
        imageViewLeft = (ImageView) rootView.findViewById(R.id.imageViewLeft);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stepping back from 6 gives 5 (offset -1, labelled yesterday), and stepping back
                // from 0 wraps to 6, today. The static date is set before reload so the adapter
                // queries the new day.
                currentNumber = currentNumber == 0 ? 6 : (currentNumber - 1);
                currentDate = DateHelper.getNumOfDayBeforeToday((currentNumber - 6));
                TodoListAdapter.setTodayDate(currentDate);
                mAdapter.reload();
                if (currentDateInterface != null) {
                    currentDateInterface.setCurrentDateNumber(currentNumber);
                    currentDateInterface.setCurrentDate(currentDate);
                }
                // update todo texts
                updateTaskTextViews();
            }
        });
        // right arrow

        imageViewRight = (ImageView) rootView.findViewById(R.id.imageViewRight);
        imageViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stepping forward from 6 wraps to 0, six days back, and any other value moves one
                // day toward today. The callback is updated in both arrow handlers so the host
                // stays in step with each tap.
                currentNumber = currentNumber == 6 ? 0 : (currentNumber + 1);
                currentDate = DateHelper.getNumOfDayBeforeToday((currentNumber - 6));
                TodoListAdapter.setTodayDate(currentDate);
                mAdapter.reload();
                if (currentDateInterface != null) {
                    currentDateInterface.setCurrentDateNumber(currentNumber);
                    currentDateInterface.setCurrentDate(currentDate);
                }
                // update todo texts
                updateTaskTextViews();
            }
        });

        // Recycler view
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.todoList);
        // only one column, vertical mode
        mStaggeredLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mStaggeredLayoutManager);
        // The adapter starts on currentDate as worked out above. Later day changes reach it only
        // through the static setTodayDate, not through this constructor argument.
        mAdapter = new TodoListAdapter(getActivity(), currentDate);
        mRecyclerView.setAdapter(mAdapter);

        TodoListAdapter.OnItemActionListener onItemClickListener = new TodoListAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Disables the tapped item view so that a second tap cannot log another timeline
                // event and launch a second timer.
                v.setEnabled(false); // click once
                StudentHasActivity studentHasActivity = mAdapter.getItem(position);
                TodoActivity todoActivity = studentHasActivity.getTodoActivity();
                ActivitySubCategory activitySubCategory = todoActivity.getActivitySubCategory();
                ActivityCategory activityCategory = activitySubCategory.getActivityCategory();

                // if status is in-progress, log the continue
                if (studentHasActivity.getStatus() == Constant.TASK_PAUSED) {
                    // A TASK_PAUSED entry is logged as a continue event. Every other status,
                    // including one that is already finished, is logged as a start.
                    TimeLine.newInstance(getActivity(), Constant.TIMELINE_ACTIVITY_CONTINUE, studentHasActivity.getTodoActivity()); // report in timeline, continue
                } else {
                    TimeLine.newInstance(getActivity(), Constant.TIMELINE_ACTIVITY_START, studentHasActivity.getTodoActivity()); // report in timeline, begin
                }
                // TimerActivity receives the StudentHasActivity id under the extra key "1", so the
                // sender and receiver must use the same key.
                Intent intent = new Intent(getActivity(), TimerActivity.class);
                intent.putExtra("1", studentHasActivity.getId());  //传递student has activity id
                startActivity(intent);
            }

            @Override
            public void OnItemDelete(StudentHasActivity studentHasActivity) {
                // update task counter
                updateTaskTextViews();

                // log this information to timeline
                try {
                    TodoActivity todoActivity = studentHasActivity.getTodoActivity();
                    ActivitySubCategory activitySubCategory = todoActivity.getActivitySubCategory();
                    ActivityCategory activityCategory = activitySubCategory.getActivityCategory();
                    // The detail reads category name, then subcategory and activity names in
                    // parentheses joined by a dash, for example "Math(Algebra-Exercise 3)". Any
                    // exception while building or saving the log entry is only printed.
                    String detail = activityCategory.getName() + "(" + activitySubCategory.getName() + "-" + todoActivity.getName() + ")";
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("taskTotal", "1");
                    jsonObject.put("planType", "删除任务");
                    jsonObject.put("taskDetail", detail);
                    TimeLine.newInstance(getActivity(), Constant.TIMELINE_ACTIVITY_DELETE, studentHasActivity.getTodoActivity(), jsonObject.toString()); // report in timeline
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mAdapter.setOnItemActionListener(onItemClickListener);

        // Drag and drop
        ItemTouchHelper.Callback callback = new ItemTouchHelperCallback(mAdapter, ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT);
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

        // bottom tab value
        textViewSchoolWork = (TextView) rootView.findViewById(R.id.textViewSchoolWork);
        textViewScheduleFinish = (TextView) rootView.findViewById(R.id.textViewScheduleFinish);
        textViewStudyTimeUsed = (TextView) rootView.findViewById(R.id.textViewStudyTimeUsed);
        textViewPointFromStudy = (TextView) rootView.findViewById(R.id.textViewPointFromStudy);

        textViewPointTotal = (TextView) rootView.findViewById(R.id.textViewPointTotal);
        textViewTimeLeftToFinish = (TextView) rootView.findViewById(R.id.textViewTimeLeftToFinish);

        textViewGold = (TextView) rootView.findViewById(R.id.textViewGold);

        updateSlideView();
        updateTaskTextViews();

        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Kept so updateTaskTextViews can show or hide the add-task item. It stays null until a
        // menu exists, which is why every use checks for null; a menu made after the view shows
        // the item for today only.
        this.menu = menu;
        menu.findItem(R.id.action_add_task).setVisible(currentNumber == 6);
    }

    private void updateSlideView() {
        // Schedule finish
        Resources res = getResources();

        // With no logged-in student, the tomato query filters on student "-1".
        String studentId = "-1";
        if (MainActivity.currentStudent != null) {
            studentId = String.valueOf(MainActivity.currentStudent.getId());
        }
        // Only the first FINISH_SCHOOL_WORK row is used. With none, the deadline shows the unset
        // text and the time-left label is not changed.
        List<TimeTable> timeTableList = TimeTable.find(TimeTable.class, "time_line_type = ?", String.valueOf(Constant.TIMELINE_TIME_TABLE_FINISH_SCHOOL_WORK));
        if (timeTableList.size() > 0) {
            String nowTime = DateHelper.now();
            // Appending ":00" to the stored time of day completes a seconds field, so it can be
            // compared with DateHelper.now(). The deadline is always today's, whatever day the
            // list is on.
            String scheduleTime = DateHelper.todayDate() + " " + timeTableList.get(0).getTimeLine() + ":00";
            //计算经历的时间
            long timeElapsed = DateHelper.timeElapsedInSeconds(nowTime, scheduleTime);
            // A negative result means the deadline has passed. For example, -600 is shown as the
            // over-time label followed by 600 seconds in minute form, because it is negated first.
            if (timeElapsed < 0) {
                //超时
                textViewTimeLeftToFinish.setText(res.getString(R.string.over_time) + " " + DateHelper.convertSecondsToMinute(0 - timeElapsed));
            } else {
                textViewTimeLeftToFinish.setText(DateHelper.convertSecondsToMinute(timeElapsed));
            }
            textViewScheduleFinish.setText(timeTableList.get(0).getTimeLine());
        } else {
            textViewScheduleFinish.setText(R.string.unset_value);
        }


        // find today's tomato finished (completed) -- 今日完成度
        String sql = "select e.* from tomato as e, student_has_activity as a," +
                "todo_activity as b, activity_sub_category as c, activity_category as d where " +
                " e.student_has_activity = a.id and a.todo_activity = b.id  and " +
                "c.activity_category = d.id and b.activity_sub_category = c.id and " +
                "a.student = ? " +
                " and a.today_date = ? order by end_time ";
        // Inner joins keep only tomatoes whose activity chain reaches a category, for this student
        // on today's date. Ordering by end_time makes the last element the latest-finished tomato.
        List<Tomato> tomatoList = Tomato.findWithQuery(Tomato.class, sql, studentId, DateHelper.todayDate());
        //find today_activity in tomato table which has the same student id as current logged in student
        long finishedActivityInTime = 0; // how many seconds has been used for finished tasks
        // With no tomatoes, "now" stands in as the finish time shown in the all-done message.
        String lastTomatoTime = DateHelper.now();

        if (tomatoList != null & tomatoList.size() > 0) {
            for (Tomato tomato : tomatoList) {
                // Sums each tomato's start-to-end span in seconds, so time spent between tomatoes
                // is not counted.
                finishedActivityInTime += DateHelper.timeElapsedInSeconds(tomato.getStartTime(), tomato.getEndTime());
            }
            // update last time of tomato
            lastTomatoTime = tomatoList.get(tomatoList.size() - 1).getEndTime();
        }
        //完成度前半部分，全部完成显示完成时间，否则显示未完成任务数量
        if (TodoListAdapter.getTotalCount() > 0) {
            // The counts come from the adapter's static counters for the day it last loaded, while
            // the tomato data above is always today's.
            int inCompletedCount = TodoListAdapter.getInCompletedCount();
            if (inCompletedCount == 0) {
                String allDone = res.getString(R.string.all_task) + " " + DateHelper.getTimeFromDateString(lastTomatoTime) + " " + res.getString(R.string.task_done_before_schedule);
                textViewSchoolWork.setText(allDone);
            } else {
                String incompletePrompt = res.getString(R.string.incomplete_task) + " " + String.valueOf(inCompletedCount) + " " + res.getString(R.string.item);
                textViewSchoolWork.setText(incompletePrompt);
            }
        } else {
            textViewSchoolWork.setText(R.string.add_new_activity);
        }

        // 学习用时
        textViewStudyTimeUsed.setText(DateHelper.convertSecondsToMinute(finishedActivityInTime));
        // Multiplying before the long division keeps precision until the end, and the division
        // drops any part of a timer length; a total of 1.9 timer lengths gives 1 point. Gold shows
        // the same number as the points.
        long point = 1000 * finishedActivityInTime / TimerActivity.PROMODORO_TIMER;  // 1 tomato = 1 point
        String pointPrompt = String.valueOf(point) + " " + res.getString(R.string.point_unit);
        textViewPointFromStudy.setText(pointPrompt);
        String goldPrompt = String.valueOf(point) + " " + res.getString(R.string.gold_unit);
        textViewGold.setText(goldPrompt);

    }

    @Override
    public void refresh() {
        // Reloads before the counters and the panel are redrawn, because both read the counts the
        // reload produces.
        mAdapter.reload();

        // update brief status
        updateTaskTextViews();

        // also update slide view
        updateSlideView();
    }

    public void updateTaskTextViews() {
        textviewTaskTotal.setText(Integer.toString(TodoListAdapter.getTotalCount()));
        textviewTaskCompleted.setText(Integer.toString(TodoListAdapter.getCompletedCount()));
        textviewTaskIncompleted.setText(Integer.toString(TodoListAdapter.getInCompletedCount()));


        // also need update date text
        int daysBeforeToday = currentNumber - 6;
        String dateString = DateHelper.getNumOfDayBeforeTodayLocal(daysBeforeToday) + "  ";
        String weekDay = DateHelper.dayOfWeekBeforeToday(daysBeforeToday);
        if (daysBeforeToday == 0)
            weekDay = getResources().getString(R.string.today);
        else if (daysBeforeToday == -1)
            weekDay = getResources().getString(R.string.yesterday);
        textViewTimeLineDate.setText(dateString);
        textViewTimeLineWeekDay.setText(weekDay);

        // Only today stays fully opaque and enabled with the add-task action shown. Any earlier
        // day is drawn at half opacity with the action hidden.
        if (currentNumber == 6) {
            mRecyclerView.setAlpha(1.0f);
            mRecyclerView.setEnabled(true);

            // show add task button
            if (menu != null) {
                MenuItem item = menu.findItem(R.id.action_add_task);
                item.setVisible(true);
            }

        } else {
            mRecyclerView.setAlpha(0.5f);
            mRecyclerView.setEnabled(false);
            // hide add task button
            if (menu != null) {
                MenuItem item = menu.findItem(R.id.action_add_task);
                item.setVisible(false);
            }
        }
    }

    /**
     * Must run on the main thread, because it notifies the RecyclerView adapter directly.
     */
    @UiThread
    protected void dataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Only the day number is saved here. The date string reaches the callback only through the
        // arrow handlers.
        if (currentDateInterface != null)
            currentDateInterface.setCurrentDateNumber(currentNumber);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_todo, menu);

        // Keeps the menu so updateTaskTextViews can toggle the add-task item when the day changes
        // later.
        this.menu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // handle menu selection
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_save_todo:
                saveAsTemplate();
                break;
            case R.id.action_load_todo:
                loadTemplate();
                break;
            case R.id.action_add_task:
                ((StudentActivity) getActivity()).displayView(Constant.ACTIVITY_VIEW);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }


    private void loadTemplate() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_load_template, null);
        RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.templateList);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        // The dialog list offers the same drag and left-swipe handling as the main list. Its
        // adapter's selected template decides what the confirm button loads.
        final TemplateListAdapter templateListAdapter = new TemplateListAdapter(getActivity());
        recyclerView.setAdapter(templateListAdapter);

        // touch helper
        ItemTouchHelper.Callback callback = new ItemTouchHelperCallback(templateListAdapter, ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT);
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        alertDialogBuilder.setView(dialogView);

        // Setup dialog text
        alertDialogBuilder.setTitle(getResources().getString(R.string.title_loado_todo_template));

        alertDialogBuilder.setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        // Template ids are comma separated. "3,7,12" creates three new entries for
                        // the day the adapter is on, each with status 0. A repeated id creates a
                        // repeated entry. With no template chosen nothing is loaded.
                        ActivityTemplate activityTemplate = templateListAdapter.getSelectedTemplate();
                        if (activityTemplate == null)
                            return;
                        String[] activityIds = activityTemplate.getAcitivityIds().split(",");
                        for (String id : activityIds) {
                            StudentHasActivity studentHasActivity = new StudentHasActivity();
                            TodoActivity todoActivity = TodoActivity.findById(TodoActivity.class, Long.parseLong(id));
                            studentHasActivity.setTodoActivity(todoActivity);
                            studentHasActivity.setCreateTime(DateHelper.now());
                            studentHasActivity.setStatus(Constant.TASK_NOT_STARTED);//默认没完成
                            studentHasActivity.setStudent(MainActivity.currentStudent);
                            studentHasActivity.setTodayDate(TodoListAdapter.getTodayDate());
                            studentHasActivity.save();
                        }
                        // Saves happen one by one in the loop, and refresh then reloads the list,
                        // counters and panel so the new entries show at once.
                        refresh();

                        dialog.dismiss();
                    }
                });


        alertDialogBuilder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // cancel
                        dialog.dismiss();
                    }
                });


        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void saveAsTemplate() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_save_todo_as_template, null);
        final EditText templateName = (EditText) dialogView.findViewById(R.id.editTextTemplateName);
        final EditText templateDescription = (EditText) dialogView.findViewById(R.id.editTextTemplateDescription);

        alertDialogBuilder.setView(dialogView);

        // Setup dialog text
        alertDialogBuilder.setTitle(getResources().getString(R.string.title_save_todo_as_template));

        alertDialogBuilder.setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        ActivityTemplate activityTemplate = new ActivityTemplate();
                        // Name and description are saved exactly as typed, including when empty.
                        activityTemplate.setName(templateName.getText().toString());
                        activityTemplate.setDescription(templateDescription.getText().toString());
                        // loadTemplate later splits this value on commas and parses each piece as
                        // a long id, so the adapter's id string must keep that form.
                        activityTemplate.setAcitivityIds(mAdapter.getActivityIds());
                        activityTemplate.save();
                        dialog.dismiss();
                    }
                });


        alertDialogBuilder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // cancel
                        dialog.dismiss();
                    }
                });


        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Call this before the view is created so onCreateView can restore the saved day. Without it
     * the fragment opens on today and keeps no day across views.
     */
    public void setCurrentDateInterface(Interface.CurrentDate currentDateInterface) {
        this.currentDateInterface = currentDateInterface;
    }

}
