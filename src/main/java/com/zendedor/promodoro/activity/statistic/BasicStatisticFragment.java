/*
 * Builds a per-category daily summary for the current student and currentDate and shows it as a
 * table. genData runs three queries for each activity category: tasks whose status is not 4, tasks
 * with status 3, and the tomatoes linked to that category's tasks. It stores one row per category
 * in stat. drawTable turns stat rows 0, 1 and 2 into table rows, one per label in the
 * basic_statistic_counter array, and adds a summed last column. genData must run before drawTable,
 * both on first display and in refresh, because drawTable only reads stat.
 */
package com.zendedor.promodoro.activity.statistic;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TableLayout;

import com.zendedor.promodoro.Helper.DateHelper;
import com.zendedor.promodoro.R;
import com.zendedor.promodoro.activity.MainActivity;
import com.zendedor.promodoro.model.ActivityCategory;
import com.zendedor.promodoro.model.StudentHasActivity;
import com.zendedor.promodoro.model.Tomato;
import com.zendedor.promodoro.view.table.KtableView;

import java.util.List;

/**
 * 基础数据统计界面：
 * 按活动分类统计总任务数、完成任务数、番茄钟执行时间、番茄钟个数，并给出加总
 * <p>
 * A fragment containing a simple view.
 */
public class BasicStatisticFragment extends StatisticBaseFragment {
    private static final String ARG_CONTEXT = "context";
    private static String TAG = BasicStatisticFragment.class.getSimpleName();
    KtableView ktableView;

    ImageButton imageButtonToggleDescription;
    TableLayout tableLayoutDescription;

    /**
     * Rows follow the order of ActivityCategory.listAll. genData replaces each row with a
     * four-value array, so the width of 3 used at allocation never reaches drawTable. Column 2
     * holds seconds and column 3 holds a count.
     */
    long[][] stat; //每个活动分类一行: 总任务数、完成任务数、执行时间(秒)、番茄钟个数

    View rootView;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param context     context.
     * @param currentDate 日期.
     * @return A new instance of fragment
     */
    public static BasicStatisticFragment newInstance(Context context, String currentDate) {
        // The context and date are set as plain fields of the new object, not through a Bundle;
        // getName and the queries read them later.
        BasicStatisticFragment fragment = new BasicStatisticFragment();
        fragment.context = context;
        fragment.currentDate = currentDate;
        return fragment;
    }

    /**
     * Android needs a public no-argument constructor to recreate a fragment; newInstance is the
     * path that also sets the date and context.
     */
    public BasicStatisticFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_basic_statistic, container, false);

        ktableView = (KtableView) rootView.findViewById(R.id.ktable);

        imageButtonToggleDescription = (ImageButton) rootView.findViewById(R.id.imageButtonToggleDescription);
        // The listener reads tableLayoutDescription only when clicked, so assigning that field a
        // few lines later is enough. Only INVISIBLE switches to VISIBLE with the expand-less icon;
        // any other state, VISIBLE or GONE, hides the table with INVISIBLE and shows the
        // expand-more icon.
        imageButtonToggleDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tableLayoutDescription.getVisibility() == View.INVISIBLE) {
                    tableLayoutDescription.setVisibility(View.VISIBLE);
                    imageButtonToggleDescription.setImageResource(R.drawable.ic_expand_less_black_24dp);
                } else {
                    tableLayoutDescription.setVisibility(View.INVISIBLE);
                    imageButtonToggleDescription.setImageResource(R.drawable.ic_expand_more_black_24dp);
                }
            }
        });
        tableLayoutDescription = (TableLayout)rootView.findViewById(R.id.tableDescription);

        // genData must fill stat before drawTable reads it.
        genData();
        drawTable();
        return rootView;
    }

    /**
     * Each row holds the label, then the values for stat rows 0, 1 and 2, then their sum, so stat
     * needs at least three category rows. The row kind is chosen by position from the end of the
     * label array: third-last is time, second-last is completion rate, last is tomato count, and
     * the rest are raw counts read from column i.
     */
    public void drawTable() {
        // Cleared first so that a refresh replaces the rows instead of adding a second set.
        ktableView.clearTable();
        String[] counter = getResources().getStringArray(R.array.basic_statistic_counter);

        //1# table
        String[] header = getResources().getStringArray(R.array.tomato_level_stat_table_header);
        int[] imageColumns = new int[]{-1};
        ktableView.setTableHeaders(header);
        ktableView.setTableCellMaxEms(5);
        double percent;
        for (int i = 0; i < counter.length; i++) {
            // The completion rate per category is finished over total tasks, or 0 when a category
            // has no tasks. Example: totals 4, 0, 2 and finished 3, 0, 1 give 75.0%, 0.0% and
            // 50.0%. The sum column is (3+0+1)/(4+0+2) = 66.7%, a ratio of sums rather than an
            // average of the three rates.
            if (i == (counter.length - 2)) {
                double plannedInSchool, plannedAfterSchool, plannedOthers, totalPlanned;
                if (stat[0][0] == 0) {
                    plannedInSchool = 0.;
                } else {
                    plannedInSchool = (double) stat[0][1] / stat[0][0];
                }
                if (stat[1][0] == 0) {
                    plannedAfterSchool = 0.;
                } else {
                    plannedAfterSchool = (double) stat[1][1] / stat[1][0];
                }
                if (stat[2][0] == 0) {
                    plannedOthers = 0.;
                } else {
                    plannedOthers = (double) stat[2][1] / stat[2][0];
                }
                totalPlanned = stat[0][0] + stat[1][0] + stat[2][0];
                if (totalPlanned == 0) {
                    percent = 0;
                } else {
                    percent = (double) (stat[0][1] + stat[1][1] + stat[2][1]) / totalPlanned;
                }
                String[] row = new String[]{
                        counter[i],
                        String.format("%.1f%%", 100 * plannedInSchool),
                        String.format("%.1f%%", 100 * plannedAfterSchool),
                        String.format("%.1f%%", 100 * plannedOthers),
                        String.format("%.1f%%", 100 * percent)
                };
                ktableView.addNewRow(row, imageColumns);
            } else if (i == (counter.length - 3)) {
                String[] row = {
                        counter[i],
                        DateHelper.convertSecondsToMinute(stat[0][i]),
                        DateHelper.convertSecondsToMinute(stat[1][i]),
                        DateHelper.convertSecondsToMinute(stat[2][i]),
                        DateHelper.convertSecondsToMinute(stat[0][i] + stat[1][i] + stat[2][i])
                };
                ktableView.addNewRow(row, imageColumns);
            } else if (i == (counter.length - 1)) {
                String[] row = {
                        counter[i],
                        String.valueOf(stat[0][3]),
                        String.valueOf(stat[1][3]),
                        String.valueOf(stat[2][3]),
                        String.valueOf(stat[0][3] + stat[1][3] + stat[2][3])
                };
                ktableView.addNewRow(row, imageColumns);
            } else {
                String[] row = {
                        counter[i],
                        String.valueOf(stat[0][i]),
                        String.valueOf(stat[1][i]),
                        String.valueOf(stat[2][i]),
                        String.valueOf(stat[0][i] + stat[1][i] + stat[2][i])
                };
                ktableView.addNewRow(row, imageColumns);
            }
        }
    }


    /**
     * Recomputes stat from the database for the current student and currentDate. With no student
     * logged in, the id "-1" is bound, so the queries match only rows stored with that id.
     */
    public void genData() {
        List<ActivityCategory> activityCategoryList = ActivityCategory.listAll(ActivityCategory.class);

        //每个分类一行，行数据在下面逐个替换
        stat = new long[activityCategoryList.size()][3];

        String studentId = "-1";     //currentStudent假设一定不为空,@action check login，否则该控件时无效的访问
        if (MainActivity.currentStudent != null) {
            studentId = String.valueOf(MainActivity.currentStudent.getId());
        }

        int l = 0;
        //每个活动分类
        for (ActivityCategory cat : activityCategoryList) {
            // Total counts this category's tasks on currentDate whose status is not 4, while the
            // finished query below counts status 3 only, so a task with any other status adds to
            // the total but not to the finished count.
            List<StudentHasActivity> studentHasActivityListTotal;
            //总任务数由完成的和未完成的任务组成
            studentHasActivityListTotal = StudentHasActivity.findWithQuery(StudentHasActivity.class,
                    "select * from student_has_activity as a, todo_activity as b, " +
                            " activity_sub_category as c" + " ,activity_category as d" +
                            "  where a.todo_activity = b.id " +
                            " and  c.activity_category = d.id " +
                            "and  b.activity_sub_category = c.id " +
                            "and a.status != 4 " +
                            "and  a.student = ? and d.id = ? and a.today_date = ? ",
                    studentId, String.valueOf(cat.getId()), currentDate);

            int totalActivities = studentHasActivityListTotal.size();
            List<StudentHasActivity> studentHasActivityListFinished = StudentHasActivity.findWithQuery(StudentHasActivity.class,
                    "select * from student_has_activity as a, todo_activity as b, " +
                            " activity_sub_category as c" + " ,activity_category as d" +
                            "  where a.todo_activity = b.id " +
                            " and  c.activity_category = d.id " +
                            "and b.activity_sub_category = c.id " +
                            "and  a.student = ? and d.id = ? and a.today_date = ? and status = 3",
                    studentId, String.valueOf(cat.getId()), currentDate);
            //完成任务数
            int finishedActivities = studentHasActivityListFinished.size();
            // Tomatoes are joined to tasks with no status filter, so time and tomato count include
            // tomatoes of every task of the category on that date.
            List<Tomato> tomatoList;
            //根据每个番茄钟所属的分类查找时间信息
            tomatoList = Tomato.findWithQuery(Tomato.class, "select e.* " +
                            " from tomato as e, student_has_activity as a,todo_activity as b," +
                            " activity_sub_category as c, activity_category as d" +
                            "  where  e.student_has_activity = a.id " +
                            "and  a.todo_activity = b.id " +
                            " and  c.activity_category = d.id " + "and b.activity_sub_category = c.id " +
                            "and  a.student = ? and d.id = ? and a.today_date = ? ",
                    studentId, String.valueOf(cat.getId()), currentDate);
            long finishedActivityInTime = 0;
            //番茄钟执行时间累计（秒）
            if (tomatoList != null & tomatoList.size() > 0) {
                // Seconds are summed from each tomato's start and end times through
                // DateHelper.timeElapsedInSeconds.
                for (Tomato tomato : tomatoList) {
                    finishedActivityInTime += DateHelper.timeElapsedInSeconds(tomato.getStartTime(), tomato.getEndTime());
                }
            }
            Log.d(TAG, "totalActivities:" + totalActivities + " finishedActivities:" + finishedActivities + " finishedActivityInTime:" + finishedActivityInTime);
            // The order must match what drawTable reads: total, finished, seconds, tomato count.
            long[] rowValue = {totalActivities, finishedActivities, finishedActivityInTime,
                    tomatoList.size()};
            // l advances in listAll order, the same order that the three data columns of drawTable
            // assume.
            stat[l++] = rowValue;
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public String getName() {
        // Uses the context given to newInstance rather than the attached activity.
        return context.getResources().getString(R.string.fragment_title_basic_statistic);
    }


    /**
     * 刷新fragment的显示数据
     */
    @Override
    public void refresh() {
        // Same order as onCreateView: data first, then the table, which clears its old rows.
        genData();
        drawTable();
    }

}
