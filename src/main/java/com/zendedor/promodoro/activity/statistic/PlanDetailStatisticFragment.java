/*
 * Shows how the current student's day was spent: tomato seconds per activity category, their
 * total, break time and the remaining time. It shows these as a table of minutes and percentages
 * and as a pie chart. genData fills categoryTimeUsed, whose slots are the categories in listAll
 * order followed by the total, break and remaining slots. It also sets totalTimeForAll from the
 * first and last timeline entries of the day. drawTable labels the slots with getCategories and
 * divides each by totalTimeForAll; drawPieChart leaves out the total slot and labels the rest with
 * getCategoriesInPieChart. genData has to run before either drawing method.
 */
package com.zendedor.promodoro.activity.statistic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TableLayout;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.Helper.DateHelper;
import com.zendedor.promodoro.R;
import com.zendedor.promodoro.activity.MainActivity;
import com.zendedor.promodoro.model.ActivityCategory;
import com.zendedor.promodoro.model.StudentHasActivity;
import com.zendedor.promodoro.model.TimeLine;
import com.zendedor.promodoro.model.Tomato;
import com.zendedor.promodoro.view.table.KtableView;

import java.util.ArrayList;
import java.util.List;

/**
 * 时间利用情况：
 * 使用饼图呈现每一种事件及休息时间的利用情况
 * 表格显示时间利用情况
 * <p>
 * A fragment containing a simple view.
 */
public class PlanDetailStatisticFragment extends StatisticBaseFragment {

    private static String TAG = PlanDetailStatisticFragment.class.getSimpleName();
    KtableView ktableView;
    private View rootView;
    PieChart pieChart;
    /**
     * Length is the category count plus three; slot indexes must line up with both label lists.
     */
    long[] categoryTimeUsed;
    /**
     * Seconds between the day's first and last timeline entries. It is set only when the day has
     * timeline entries, so otherwise it keeps the value it already had.
     */
    long totalTimeForAll = 0;
    long totalTimeForActivity;
    TableLayout tableLayoutDescription;

    ImageButton imageButtonToggleDescription;


    public static PlanDetailStatisticFragment newInstance(Context context, String currentDate) {
        PlanDetailStatisticFragment fragment = new PlanDetailStatisticFragment();
        fragment.context = context;
        fragment.currentDate = currentDate;
        return fragment;
    }

    public PlanDetailStatisticFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This local rootView is copied into the field below.
        View rootView = inflater.inflate(R.layout.fragment_plan_detail_statistic, container, false);
        ktableView = (KtableView) rootView.findViewById(R.id.ktable);
        pieChart = (PieChart) rootView.findViewById(R.id.pieChartPlanDetail);
        this.rootView = rootView;

        imageButtonToggleDescription = (ImageButton) rootView.findViewById(R.id.imageButtonToggleDescription);
        // The listener reads tableLayoutDescription only at click time, so the later assignment is
        // enough. Only INVISIBLE switches to VISIBLE; any other state is set to INVISIBLE.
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

        // genData fills the array and totals that both drawing methods read.
        genData();
        drawPieChart();
        drawTable();
        return rootView;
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
        return context.getResources().getString(R.string.fragment_title_time_utilization_statistic);
    }


    /**
     * Runs on every refresh; totalTimeForActivity is reset here, while totalTimeForAll is
     * overwritten only when timeline entries exist.
     */
    private void genData() {
        long totalBreakTime = 0;  //休息时间，排在各活动分类及活动总时间之后

        totalTimeForActivity = 0; //番茄钟活动总时间

        List<ActivityCategory> activityCategoryList = ActivityCategory.listAll(ActivityCategory.class);
        // getCategories returns every category name plus three labels, so this array gets the
        // category count plus three slots. Both it and the loop below call listAll and must see
        // the same categories in the same order.
        categoryTimeUsed = new long[getCategories().size()];   //番茄钟表示的完整工作时间，另加其他工作时间和休息时间

        //前几项为各分类任务的时间花费情况
        int i = 0;
        //计算活动时间

        String studentId = "-1";     //currentStudent假设一定不为空,@action check login，否则该控件时无效的访问
        if (MainActivity.currentStudent != null) {
            studentId = String.valueOf(MainActivity.currentStudent.getId());
        }

        List<Tomato> tomatoList;
        // Slot i gets this category's tomato seconds, summed from start and end times through
        // DateHelper rather than from the query's timeElapsed column.
        for (ActivityCategory cat : activityCategoryList) {
            //根据每个番茄钟所属的分类查找时间信息
            tomatoList = Tomato.findWithQuery(Tomato.class,
                    "select e.*, (strftime('%s',e.end_time) -  strftime('%s',e.start_time)) as timeElapsed" +
                            "  from tomato as e, student_has_activity as a,todo_activity as b," +
                            " activity_sub_category as c, activity_category as d" +
                            "  where  e.student_has_activity = a.id " +
                            "and  a.todo_activity = b.id " +
                            " and  c.activity_category = d.id " +
                            "and b.activity_sub_category = c.id " +
                            "and  a.student = ? and d.id = ? and a.today_date = ? ",
                    studentId, String.valueOf(cat.getId()), currentDate);

            long finishedActivityInTime = 0;
            if (tomatoList != null & tomatoList.size() > 0) {
                for (Tomato tomato : tomatoList) {
                    finishedActivityInTime += DateHelper.timeElapsedInSeconds(tomato.getStartTime(), tomato.getEndTime());
                }
            }

            categoryTimeUsed[i] = finishedActivityInTime;   //该分类使用时间 单位是秒

            totalTimeForActivity += categoryTimeUsed[i];
            i++;
        }

        // With three categories, slots 0 to 2 are the categories, slot 3 is this total, slot 4 is
        // break time and slot 5 is remaining time.
        categoryTimeUsed[i] = totalTimeForActivity;  //番茄钟工作时间汇总(休息时间之前)
        i++;

        List<TimeLine> timeLineList;
        //计算休息的时间
        timeLineList = TimeLine.findWithQuery(TimeLine.class,
                "select * from time_line where student = ? and type =? and date(time) = ? ",
                studentId, String.valueOf(Constant.TIMELINE_BREAK_TIME_END), currentDate);
        // Break time is not measured: each break-end timeline entry on the date counts as a fixed
        // 300 seconds, so three such entries give 900.
        if (timeLineList != null & timeLineList.size() > 0) {
            //休息时间 (单位为秒,每个休息长度为5分钟)
            totalBreakTime = 300L*timeLineList.size();
        }
        categoryTimeUsed[i] = totalBreakTime;  //休息时间
        i++;


        tomatoList = Tomato.findWithQuery(Tomato.class,
                "select e.*, (strftime('%s',e.end_time) -  strftime('%s',e.start_time)) as timeElapsed" +
                        "  from tomato as e, student_has_activity as a,todo_activity as b," +
                        " activity_sub_category as c, activity_category as d" +
                        "  where  e.student_has_activity = a.id " +
                        "and  a.todo_activity = b.id " +
                        " and  c.activity_category = d.id " +
                        "and b.activity_sub_category = c.id " +
                        "and   a.student = ? and a.today_date = ? ",
                studentId,  currentDate);

        //计算每日时间总量
        //每日时间总量 = 当天最后一条时间线的时间 – 当天第一条时间线的时间
        List<TimeLine> dayTimeLineList = TimeLine.findWithQuery(TimeLine.class,
                "select * from time_line where student = ?  and date(time) = ? order by time",
                studentId, currentDate);
        List<TimeLine> planTimeLineList = TimeLine.findWithQuery(TimeLine.class,
                "select * from time_line where student = ?  and date(time) = ? and type = ? order by time",
                studentId, currentDate, String.valueOf(Constant.TIMELINE_INITIAL_PLAN_ACTIVITY));

        String firstTimeLine = null;
        String lastTimeLine = null;
        // The day list is ordered by time, so element 0 is the earliest entry and the last element
        // is the latest.
        if(dayTimeLineList.size() > 0){
            if(planTimeLineList.size() > 0){
                firstTimeLine = dayTimeLineList.get(0).getTime();
            }else{
                firstTimeLine = dayTimeLineList.get(0).getTime();
            }

            lastTimeLine = dayTimeLineList.get(dayTimeLineList.size()-1).getTime();
            // For today only, an end time in the future is clamped to DateHelper.now(), so entries
            // later than now do not lengthen the day; for other dates the last entry stands.
            if(currentDate.equalsIgnoreCase(DateHelper.todayDate())){
                //未来的时间不计入统计
                if(DateHelper.isFutureDate(lastTimeLine)){
                    lastTimeLine = DateHelper.now();
                }
            }else{
                lastTimeLine = dayTimeLineList.get(dayTimeLineList.size()-1).getTime();
            }
        }


        //总时间根据时间线计算
        if (firstTimeLine != null){
            // Example: a first entry at 08:00 and a last entry at 10:00 give 7200 seconds.
            totalTimeForAll = DateHelper.timeElapsedInSeconds(firstTimeLine, lastTimeLine);
        }

        String studentIdStr = "-1";     //currentStudent假设一定不为空,@action check login，否则该控件时无效的访问
        if (MainActivity.currentStudent != null) {
            studentIdStr = String.valueOf(MainActivity.currentStudent.getId());
        }
        //剩余空闲时间：=每日时间总量-每种工作类型时间-休息时间
        List<StudentHasActivity> studentHasActivityList = StudentHasActivity.find(StudentHasActivity.class,
                "today_date = ?  and status != ? and student = ?", new String[]{currentDate,Integer.toString(Constant.TASK_DELETED), studentIdStr}, null, "status ASC ", null);
        // Remaining time is filled only when the student has at least one task on the date whose
        // status is not TASK_DELETED. It is the day span minus tomato time minus break time: 7200
        // s of day, 3600 s of tomatoes and 900 s of breaks leave 2700 s.
        if (studentHasActivityList.size() == 0) {
            categoryTimeUsed[i] = 0;
        } else {
            categoryTimeUsed[i] = totalTimeForAll - totalTimeForActivity - totalBreakTime;

        }
    }

    private void drawPieChart() {
        // Cleared before rebuilding so a refresh shows only the new data.
        pieChart.clear();
        ArrayList<Entry> entries = new ArrayList<Entry>();
        for (int i = 0; i < categoryTimeUsed.length; i++) {
            // The activity total, the slot after the categories, is left out, and
            // getCategoriesInPieChart drops the same label; it would otherwise count the category
            // slices twice. Each entry takes the index of its label.
            if (i != categoryTimeUsed.length - 3) {   //跳过活动总时间，饼图上不显示
                entries.add(new Entry(categoryTimeUsed[i], entries.size()));
            }
        }
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSelectionShift(5f);
        dataSet.setSliceSpace(3f);
        dataSet.setColors(ColorTemplate.COLORFUL_COLORS);

        PieData data = new PieData(getCategoriesInPieChart(), dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        // With percent values on, each slice shows its share of the sum of the slices, which
        // excludes the total slot. The table instead divides by totalTimeForAll, so the two can
        // show different percentages for the same slot.
        pieChart.setUsePercentValues(true);
        pieChart.setDescription("");
        pieChart.setData(data);
    }

    private void drawTable() {
        ktableView.clearTable();
        ArrayList<String> categories = getCategories();
        String[] header = getResources().getStringArray(R.array.plan_detail_stat_table_header);
        ktableView.setTableHeaders(header);
        ktableView.setTableCellMaxEms(5);
        double percentage;
        int[] imageColumns = new int[]{-1};
        // Every slot becomes a row, the activity total included; categories.get(i) relies on
        // getCategories having the same order and size as the array built in genData.
        for (int i = 0; i < categoryTimeUsed.length; i++) {
            // Example: 1800 s over a 7200 s day prints 25.0%; while totalTimeForAll is 0, every
            // row shows 0.0%.
            if (totalTimeForAll == 0) {
                percentage = 0.;
            } else {
                percentage = (double) categoryTimeUsed[i] / totalTimeForAll;

            }
            String[] row = new String[]{
                    categories.get(i),
                    DateHelper.convertSecondsToMinute(categoryTimeUsed[i]),
                    String.format("%.1f%%", 100 * percentage)
            };
            ktableView.addNewRow(row, imageColumns);
        }
    }

    /**
     * Gives the table labels and the size of categoryTimeUsed: category names in listAll order,
     * then the total, break and remaining labels.
     */
    private ArrayList<String> getCategories() {
        List<ActivityCategory> categories = ActivityCategory.listAll(ActivityCategory.class);
        ArrayList<String> cats = new ArrayList<String>();
        for (ActivityCategory category : categories) {
            cats.add(category.getName());
        }
        cats.add(getResources().getString(R.string.activity_time_total));
        cats.add(getResources().getString(R.string.break_time_total));
        cats.add(getResources().getString(R.string.other_time_total));
        return cats;
    }

    /**
     * Same list without the total label, giving exactly one label for each pie entry index built
     * in drawPieChart.
     */
    private ArrayList<String> getCategoriesInPieChart() {
        List<ActivityCategory> categories = ActivityCategory.listAll(ActivityCategory.class);
        ArrayList<String> cats = new ArrayList<String>();
        for (ActivityCategory category : categories) {
            cats.add(category.getName());
        }
        //去掉活动总时间，饼图上不显示
        cats.add(getResources().getString(R.string.break_time_total));
        cats.add(getResources().getString(R.string.other_time_total));
        return cats;
    }

    /**
     * 刷新fragment的显示数据
     */
    @Override
    public void refresh() {
        // Data comes first; the two drawing methods each clear their old content before drawing
        // and only read the computed values, so their order does not matter.
        genData();
        drawTable();
        drawPieChart();
    }
}
