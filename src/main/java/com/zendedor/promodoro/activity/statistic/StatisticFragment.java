/*
 * Shows time statistics for one day at a time for MainActivity.currentStudent. Each day is a page
 * in a MyViewFlipper. createView inflates a page, binds the chart and table fields to its views,
 * and calls genData. genData queries Tomato and TimeLine records for currentDate and refills
 * shared fields: per-category minutes, three overall totals, per-sub-category minutes, detail rows
 * and the day's begin and end times. The draw methods then render those fields as a bar chart, two
 * pie charts and three tables, so genData must run before them. The day is tracked as
 * currentNumber, from 0 to 6, and is shared with an optional host callback.
 */
package com.zendedor.promodoro.activity.statistic;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.Common.Interface;
import com.zendedor.promodoro.Helper.DateHelper;
import com.zendedor.promodoro.R;
import com.zendedor.promodoro.activity.MainActivity;
import com.zendedor.promodoro.activity.support.BaseFragment;
import com.zendedor.promodoro.activity.timeline.MyViewFlipper;
import com.zendedor.promodoro.adapter.TodoListAdapter;
import com.zendedor.promodoro.model.ActivityCategory;
import com.zendedor.promodoro.model.ActivitySubCategory;
import com.zendedor.promodoro.model.TimeLine;
import com.zendedor.promodoro.model.TodoActivity;
import com.zendedor.promodoro.model.Tomato;
import com.zendedor.promodoro.view.table.KtableView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Fragment showing the daily time statistics, one day per flipper page.
 */
public class StatisticFragment extends BaseFragment implements MyViewFlipper.OnViewFlipperListener   {

    private static String TAG = StatisticFragment.class.getSimpleName();

    /**
     * Filled by genData with one ActivityTime per sub-category in use that day, plus a final slot
     * holding the summed gap minutes between consecutive Tomato records; drawPieChartTask reads
     * it.
     */
    private ActivityTime[] subCatData;

    /**
     * The tables and charts below are rebound to the newest page on every createView call.
     * ktableOverAll lists allTimeUsed, ktableTask lists subCatData and ktableTomatoDetail lists
     * statTimeLineList.
     */
    KtableView ktableOverAll;
    KtableView ktableTask;
    KtableView ktableTomatoDetail;

    PieChart pieChartOverAll, pieChartTask;
    Resources resources;

    HorizontalBarChart barChart;

    /**
     * Three minute totals: index 0 is activity, 1 is break and 2 is other. They line up with the
     * labels from getCategories, which also sizes this array.
     */
    long allTimeUsed[];
    /**
     * Parallel to simpleCategoryTimeUsed: one entry per category in descending sort_order, which
     * is the bar order.
     */
    String simpleCategoryName[];
    long simpleCategoryTimeUsed[];

    /**
     * Seconds between beginTime and endTime. It stays zero when the day has no time line entries.
     */
    long totalTimeForAll = 0;
    /**
     * Seconds summed over every category's Tomato records for the day. It is kept unrounded so the
     * "other" total subtracts exact seconds.
     */
    long totalTimeForActivity;

    /**
     * Date strings bounding the day. Both are null when the day has no time line entries, and
     * genData resets them on each run.
     */
    String beginTime = null, endTime = null;

    /**
     * Detail rows in the order genData adds them: an optional initial-plan row, then each Tomato
     * record, with a gap row before every record after the first.
     */
    ArrayList<StatTimeLine> statTimeLineList;

    private ImageView imageViewRight, imageViewLeft;
    private TextView textviewTaskCompleted, textviewTaskIncompleted, textviewTaskTotal;

    private PieChart mChart;

    private TextView textViewTimeLineDate, textViewTimeLineWeekDay;
    private TextView textViewStatBeginTime, textViewStatEndTime;

    /**
     * Date string used as the filter in every query and compared against DateHelper.todayDate().
     */
    private String currentDate;

    private MyViewFlipper myViewFlipper;

    /**
     * Page index from 0 to 6. The day offset is currentNumber-6, so 6 is offset 0 (labelled
     * today), 5 is offset -1 (labelled yesterday) and 0 is six days back.
     */
    private int currentNumber = 6;

    ArrayList<Integer> statColors = new ArrayList<>();

    /**
     * Optional host callback. When set, it supplies the starting day in onCreateView and receives
     * every day change.
     */
    Interface.CurrentDate currentDateInterface;

    public static StatisticFragment newInstance() {
        return new StatisticFragment();
    }

    public StatisticFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Loads the palette, picks the starting day, wires the arrow images to the flipper and adds
     * the first page. Without a host callback the day comes from currentNumber, which defaults to
     * 6.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_statistic, container, false);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.title_activity_statistic);

        resources = getResources();

        // Colour palette shared by the bar chart and both pie charts. The bar legend cycles through
        // it as the bars do.
        int[] retrieve = getResources().getIntArray(R.array.stat_colors);
        for (int re: retrieve) {
            statColors.add(re);
        }

        // Restores the host's number and date so the fragment reopens on the same day. Otherwise
        // the date is derived from currentNumber.
        if(currentDateInterface != null) {
            currentNumber = currentDateInterface.getCurrentDateNumber();
            currentDate = currentDateInterface.getCurrentDate();
        } else {
            currentDate = DateHelper.getNumOfDayBeforeToday(currentNumber-6);
        }
        imageViewLeft = (ImageView) rootView.findViewById(R.id.imageViewLeft);
        imageViewLeft.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myViewFlipper.flingToPrevious();
                    }
                }
        );

        imageViewRight = (ImageView) rootView.findViewById(R.id.imageViewRight);
        imageViewRight.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myViewFlipper.flingToNext();
                    }
                }
        );

        textviewTaskTotal = (TextView) rootView.findViewById(R.id.textViewTaskTotal);
        textviewTaskCompleted = (TextView) rootView.findViewById(R.id.textViewTaskCompleted);
        textviewTaskIncompleted = (TextView) rootView.findViewById(R.id.textViewTaskIncompleted);
        textViewTimeLineDate = (TextView) rootView.findViewById(R.id.textViewTimeLineDate);
        textViewTimeLineWeekDay = (TextView) rootView.findViewById(R.id.textViewTimeLineWeekDay);

        // The task and date TextViews above must be bound before createView runs, because it ends
        // with updateTaskTextViews, which writes into them.
        myViewFlipper = (MyViewFlipper) rootView.findViewById(R.id.body_flipper);
        myViewFlipper.setOnViewFlipperListener(this);
        myViewFlipper.addView(createView());

        return rootView;
    }
	private void updateTaskTextViews(){
        TodoListAdapter.setTodayDate(currentDate);

        textviewTaskTotal.setText(Integer.toString(TodoListAdapter.getTotalCount()));
        textviewTaskCompleted.setText(Integer.toString(TodoListAdapter.getCompletedCount()));
        textviewTaskIncompleted.setText(Integer.toString(TodoListAdapter.getInCompletedCount()));

        int daysBeforeToday = currentNumber-6;
        String dateString =  DateHelper.getNumOfDayBeforeTodayLocal(daysBeforeToday);
        String weekDay = DateHelper.dayOfWeekBeforeToday(daysBeforeToday);

        if(daysBeforeToday == 0) {
            weekDay = getResources().getString(R.string.today);
        } else if(daysBeforeToday == -1) {
            weekDay = getResources().getString(R.string.yesterday);
        }

        textViewTimeLineDate .setText(dateString);
        textViewTimeLineWeekDay.setText(weekDay);
    }

    /**
     * Steps one day forward and wraps from 6 (today) to 0. For example, 6 becomes 0, giving offset
     * -6. The new number and date are pushed to the host before the page is built.
     */
    @Override
    public View getNextView() {
        currentNumber = currentNumber == 6?0:currentNumber+1;
        currentDate = DateHelper.getNumOfDayBeforeToday(currentNumber-6);

        if(currentDateInterface != null) {
            currentDateInterface.setCurrentDateNumber(currentNumber);
            currentDateInterface.setCurrentDate(currentDate);
        }

        return createView();
    }

    /**
     * Steps one day back and wraps from 0 to 6, so going back from six days earlier lands on
     * today.
     */
    @Override
    public View getPreviousView() {
        currentNumber = currentNumber == 0?6:currentNumber-1;
        currentDate = DateHelper.getNumOfDayBeforeToday(currentNumber-6);

        if(currentDateInterface != null) {
            currentDateInterface.setCurrentDateNumber(currentNumber);
            currentDateInterface.setCurrentDate(currentDate);
        }
        return createView();
    }

    /**
     * Inflates a fresh page and rebinds every chart and table field to it. genData is called
     * before any draw method because all of them read the arrays and lists it fills.
     */
    private View createView() {
        ScrollView scrollView =(ScrollView) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_statistic_flipper, null);

        // These must be bound before genData, which writes the begin and end times into them when
        // the day has time line entries.
        textViewStatBeginTime = (TextView) scrollView.findViewById(R.id.textViewStatBeginTime);
        textViewStatEndTime= (TextView) scrollView.findViewById(R.id.textViewStatEndTime);

        genData();

        // beginTime is null when the day has no time line entries, so the labels keep their layout
        // text.
        if(beginTime!=null) {
            textViewStatBeginTime.setText(DateHelper.getTimeFromDateString(beginTime));
            textViewStatEndTime.setText(DateHelper.getTimeFromDateString(endTime));
        }

        barChart = (HorizontalBarChart) scrollView.findViewById(R.id.barChart);

        barChart.setClickable(false);
        barChart.setTouchEnabled(false);

        drawBarChartCategory();

        pieChartOverAll = (PieChart) scrollView.findViewById(R.id.pieChartOverAll);
        pieChartOverAll.setClickable(false);
        pieChartOverAll.setTouchEnabled(false);

        pieChartOverAll.requestDisallowInterceptTouchEvent(true);
        ktableOverAll = (KtableView) scrollView.findViewById(R.id.ktableOverAll);
        drawPieChartOverAll();

        pieChartTask= (PieChart) scrollView.findViewById(R.id.pieChartTask);
        ktableTask = (KtableView) scrollView.findViewById(R.id.ktableTask);
        pieChartTask.setClickable(false);
        pieChartTask.setTouchEnabled(false);
        drawPieChartTask();
        pieChartTask.requestDisallowInterceptTouchEvent(true);

        ktableTomatoDetail = (KtableView) scrollView.findViewById(R.id.ktableTomatoDetail);
        drawTomatoDetailTable();

        // Called last so the header matches the day whose data was just built.
        updateTaskTextViews();

        return scrollView;
    }

    /**
     * Draws one horizontal bar per category, in minutes, from simpleCategoryName and
     * simpleCategoryTimeUsed, with each bar's x index equal to its array index. It then replaces
     * the legend with one entry per category.
     */
    private void drawBarChartCategory() {

        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(true);
        barChart.setDescription("");
        barChart.setMaxVisibleValueCount(60);
        barChart.setPinchZoom(false);
        barChart.setDrawGridBackground(false);

        XAxis xl = barChart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setDrawAxisLine(true);
        xl.setDrawGridLines(true);
        xl.setGridLineWidth(0.3f);

        YAxis yl = barChart.getAxisLeft();
        yl.setDrawAxisLine(true);
        yl.setDrawGridLines(false);
        yl.setGridLineWidth(0.3f);

        YAxis yr = barChart.getAxisRight();
        yr.setDrawAxisLine(true);

        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        ArrayList<String> xVals = new ArrayList<String>();
        int i;
        // Both arrays were sized from the same category list in genData, so they have equal
        // length.
        for(i=0;i<simpleCategoryName.length; i++) {
            xVals.add(simpleCategoryName[i]);
            yVals1.add(new BarEntry(simpleCategoryTimeUsed[i], i));
        }

        BarDataSet barDataSet = new BarDataSet(yVals1, resources.getString(R.string.time_unit));

        barDataSet.setColors(statColors);

        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(barDataSet);

        BarData data = new BarData(xVals, dataSets);
        data.setValueTextSize(10f);

        barChart.setData(data);
        barChart.animateY(2500);

        Legend l = barChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        l.setFormSize(8f);
        l.setXEntrySpace(4f);

        // The legend gets one colour per category, cycling through statColors as the bar colours
        // do, so each bar matches its legend entry.
        int[] colorIntArray = new int[simpleCategoryName.length];
        for(i=0;i<simpleCategoryName.length;i++) {
            // For example, with a 5-colour palette, category index 7 takes colour 7 % 5 = 2.
            colorIntArray[i] = statColors.get(i % statColors.size());
        }

        l.setExtra(colorIntArray, simpleCategoryName);
        l.setCustom(colorIntArray, simpleCategoryName);

    }

    /**
     * Stored totals are whole minutes rounded down, because seconds are divided by 60 only when
     * written. The exception is the gap total, which sums already-rounded gap minutes.
     */
    private void genData() {

        // Resets the accumulators so a day without data does not keep the previous day's totals.
        totalTimeForActivity = 0;
        totalTimeForAll = 0;
        beginTime = null;
        endTime = null;

        long finishedActivityInTime = 0;
        long totalBreakTime = 0;


        List<ActivityCategory> activityCategoryList = ActivityCategory.findWithQuery(ActivityCategory.class,"select * from activity_category order by sort_order desc");

        // allTimeUsed is sized from the three getCategories labels and filled through j in the
        // order activity, break, other.
        allTimeUsed = new long[getCategories().size()];
        simpleCategoryTimeUsed = new long[activityCategoryList.size()];
        simpleCategoryName = new String[activityCategoryList.size()];

        statTimeLineList = new ArrayList<StatTimeLine>();

        int i=0;
        int j=0;
        // Without a current student, the string -1 is used as the student filter in the queries
        // below.
        String studentId="-1";
        if(MainActivity.currentStudent!=null) {
            studentId = String.valueOf(MainActivity.currentStudent.getId());
        }

        for(ActivityCategory cat:activityCategoryList) {
            List<Tomato> tomatoList = Tomato.findWithQuery(Tomato.class,
                    "select e.*, (strftime('%s',e.end_time) -  strftime('%s',e.start_time)) as timeElapsed  from tomato as e, student_has_activity as a,todo_activity as b, activity_sub_category as c, activity_category as d where  e.student_has_activity = a.id and a.todo_activity = b.id  and c.activity_category = d.id and b.activity_sub_category = c.id and a.student = ? and d.id = ? and a.today_date = ?",
                    studentId, String.valueOf(cat.getId()), currentDate);

            finishedActivityInTime = 0;
            if(tomatoList.size()>0){
                for(Tomato tom:tomatoList) {
                    finishedActivityInTime += DateHelper.timeElapsedInSeconds(tom.getStartTime(), tom.getEndTime());
                }
            }
            // Per-category minutes round down: 150 s gives 2. The exact seconds still go into
            // totalTimeForActivity.
            simpleCategoryTimeUsed[i] = finishedActivityInTime / 60;
            simpleCategoryName[i] = cat.getName();
            i++;
            totalTimeForActivity +=  finishedActivityInTime;
        }
        allTimeUsed[j] = totalTimeForActivity / 60;
        j++;

        /***********    get actual break time    ***************/
        List<TimeLine> timeLineList = TimeLine.findWithQuery(TimeLine.class, "select * from time_line where student = ? and type =? and date(time) = ? ",
                studentId, String.valueOf(Constant.TIMELINE_BREAK_TIME_END), currentDate);

        // each break counts as 300 seconds
        if(timeLineList != null & timeLineList.size()>0) {
            // For example, 3 break-end entries give 900 s, which is stored as 15 minutes at index
            // 1.
            totalBreakTime = (timeLineList.size()* 300L);
        }

        allTimeUsed[j] = (totalBreakTime / 60);
        j++;

        /**************** get begin and end of the day ***************/

        List<TimeLine> startOfDayList = TimeLine.findWithQuery(TimeLine.class, "select * from time_line where student = ?  and date(time) = ? order by time",
               studentId, currentDate);

        // The first initial-plan entry, if any, becomes the start of the day and the first detail
        // row. Otherwise the earliest entry of the day is used.
        List<TimeLine> planList = TimeLine.findWithQuery(TimeLine.class, "select * from time_line where student = ?  and date(time) = ? and type = ? order by time",
                studentId, currentDate, String.valueOf(Constant.TIMELINE_INITIAL_PLAN_ACTIVITY));

        List<TimeLine> startRunningList = TimeLine.findWithQuery(TimeLine.class, "select * from time_line where student = ?  and date(time) = ? and type = ? order by time",
                studentId, currentDate, String.valueOf(Constant.TIMELINE_TIME_TABLE_BACK_FROM_SCHOOL));

        if(startRunningList.size()>0) {
        }

        List<TimeLine> endRunningList = TimeLine.findWithQuery(TimeLine.class, "select * from time_line where student = ?  and date(time) = ? and type = ? order by time",
                studentId, currentDate, String.valueOf(Constant.TIMELINE_TIME_TABLE_FINISH_SCHOOL_WORK));

        if(endRunningList.size()>0) {
        }

        // Bounds are only set when the day has at least one time line entry. The end is the last
        // entry ordered by time.
        if(startOfDayList.size()>0) {
            if(planList.size()>0) {
                statTimeLineList.add(new StatTimeLine(planList.get(0).getTime(), "",resources.getString(R.string.initial_plan_actvity)));
                beginTime = planList.get(0).getTime();
            } else {
                beginTime = startOfDayList.get(0).getTime();
            }
            endTime = startOfDayList.get(startOfDayList.size() - 1).getTime();

            // For today, an end time later than the present is cut back to DateHelper.now(). Other
            // days keep their last entry.
            if (currentDate.equalsIgnoreCase(DateHelper.todayDate())) {
                if(DateHelper.isFutureDate(endTime)) {
                    endTime = DateHelper.now();
                }
            } else {
                endTime = startOfDayList.get(startOfDayList.size() - 1).getTime();
            }
        }

        // genData also writes the begin and end labels here, so createView must bind those
        // TextViews before calling it.
        if(beginTime != null) {
            totalTimeForAll = DateHelper.timeElapsedInSeconds(beginTime, endTime);
            textViewStatBeginTime.setText(DateHelper.getTimeFromDateString(beginTime));
            textViewStatEndTime.setText(DateHelper.getTimeFromDateString(endTime));
        }


        String id = "-1";
        if(MainActivity.currentStudent!=null) {
            id = String.valueOf(MainActivity.currentStudent.getId());
        }
        String ss[] = {currentDate, Integer.toString(Constant.TASK_DELETED) , id};

        // Gets the sub-categories the student has on currentDate with a status other than
        // TASK_DELETED. group by c.id gives one row per sub-category, ordered by category
        // sort_order.
        List<ActivitySubCategory> activitySubCategoryList = ActivitySubCategory.findWithQuery(ActivitySubCategory.class,
                "select c.* from student_has_activity as a, todo_activity as b,activity_sub_category as c, activity_category as d where a.todo_activity = b.id and b.activity_sub_category = c.id and c.activity_category = d.id  and a.today_date =? and a.status != ? and a.student = ? group by c.id order by d.sort_order ",
                currentDate, Integer.toString(Constant.TASK_DELETED), id);

        List<Tomato> tomatoListTask;
        long finishedTaskTimeLength;
        // The array has one extra slot beyond the sub-categories. After the loop, k equals the
        // list size and points at that slot, which takes the gap total.
        subCatData = new ActivityTime[activitySubCategoryList.size()+1];
        int k = 0;

        /* time spent per sub category, plus one extra slot for the interval time */
        StatTimeLine statTimeLine;
        for(ActivitySubCategory activitySubCategory: activitySubCategoryList) {
            tomatoListTask = Tomato.findWithQuery(Tomato.class,
                    "select a.* from tomato as a,student_has_activity as b, todo_activity as c ,activity_sub_category as d where a.student_has_activity = b.id and b.todo_activity = c.id and b.today_date =? and c.activity_sub_category = d.id and d.id = ? and b.student = ?",
                    currentDate, String.valueOf(activitySubCategory.getId()), id);

            finishedTaskTimeLength = 0;

            ActivityCategory activityCategory = activitySubCategory.getActivityCategory();

            String title = activityCategory.getName() + "-" + activitySubCategory.getName();

            if(tomatoListTask.size()>0) {
                for(Tomato tom:tomatoListTask) {
                    finishedTaskTimeLength += DateHelper.timeElapsedInSeconds(tom.getStartTime(), tom.getEndTime());
                }
            }

            // The title is "Category-SubCategory", and the time is in minutes rounded down.
            subCatData[k] = new ActivityTime(title, finishedTaskTimeLength / 60);
            k++;
        }

        // "Other" is the day's span minus activity and break seconds. For example, a 3600 s span
        // with 1800 s activity and 600 s break gives 1200 / 60 = 20 minutes. It is zero when no
        // sub-category is in use.
        if(activitySubCategoryList.size()==0) {
            allTimeUsed[j] = 0;
        } else {
            allTimeUsed[j] = (totalTimeForAll - totalTimeForActivity - totalBreakTime) / 60;
        }

        long totalDurationTime = 0;

        String intervalFormat = resources.getString(R.string.interval_for_next_tomato);

        // Gets all of the day's records for the student ordered by start time, so each one can be
        // paired with the record just before it.
        tomatoListTask = Tomato.findWithQuery(Tomato.class,
                "select e.*, (strftime('%s',e.end_time) -  strftime('%s',e.start_time)) as timeElapsed  from tomato as e, student_has_activity as a,todo_activity as b, activity_sub_category as c, activity_category as d where  e.student_has_activity = a.id and a.todo_activity = b.id  and c.activity_category = d.id and b.activity_sub_category = c.id and a.student = ? and  a.today_date = ? order by e.start_time",
                studentId, currentDate);

        long durationTime;
        if (tomatoListTask.size() > 0) {
            Tomato tomatoPrevious = null;
            for (Tomato tom : tomatoListTask) {
                TodoActivity todoActivity = tom.getStudentHasActivity().getTodoActivity();

                ActivitySubCategory activitySubCategory = todoActivity.getActivitySubCategory();

                ActivityCategory activityCategory = activitySubCategory.getActivityCategory();

                String title = activityCategory.getName()+"-"+activitySubCategory.getName()+"-"+todoActivity.getName();

                // Each record after the first is preceded by a full-width gap row that starts at
                // the previous record's end. The empty end time leaves that row's end and duration
                // blank.
                if(tomatoPrevious != null) {
                    // Gap minutes round down. For example, a previous end of 10:00:00 and a next
                    // start of 10:12:30 give 750 s, which is 12 minutes. That reaches the
                    // 10-minute mark, so the row is drawn white on red.
                    durationTime = (DateHelper.timeElapsedInSeconds(tomatoPrevious.getEndTime(), tom.getStartTime()) / 60);
                    totalDurationTime += durationTime;
                    String duration = String.valueOf(durationTime);
                    String intervalTitle = String.format(intervalFormat,duration);
                    statTimeLine = new StatTimeLine(tomatoPrevious.getEndTime(), "", intervalTitle);
                    statTimeLine.fullRow = true;
                    if(durationTime >= 10) {
                        statTimeLine.textColor = Color.WHITE;
                        statTimeLine.backgroundColor = Color.RED;
                    }
                    statTimeLineList.add(statTimeLine);
                }

                statTimeLineList.add(new StatTimeLine(tom.getStartTime(), tom.getEndTime(), title));

                tomatoPrevious = tom;
            }
        }

        // The gap total is already in minutes, since it sums rounded gap minutes.
        subCatData[k] = new ActivityTime(resources.getString(R.string.interval_time), totalDurationTime);
    }

    /**
     * Pairs a display title with a time in whole minutes.
     */
    private class ActivityTime {
        long time;
        public String title;
        public ActivityTime(String title, long time){
            this.time = time;
            this.title = title;
        }
    }

    /**
     * Draws one percentage slice per allTimeUsed entry, labelled by the getCategories string at
     * the same index, and lists each label with its minutes in ktableOverAll.
     */
    private void drawPieChartOverAll() {

        pieChartOverAll.clear();
        ArrayList<Entry> entries = new ArrayList<>();
        int i;
        for(i=0; i< allTimeUsed.length; i++) {
            entries.add(new Entry(allTimeUsed[i], i));
        }
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSelectionShift(10f);
        dataSet.setSliceSpace(15f);
        dataSet.setColors(statColors);

        ArrayList<String> labels = getCategories();
        PieData data = new PieData(labels, dataSet);

        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);

        pieChartOverAll.setUsePercentValues(true);
        pieChartOverAll.setDescription("");
        pieChartOverAll.setHoleRadius(0);
        pieChartOverAll.setTransparentCircleRadius(0);

        pieChartOverAll.setData(data);
        pieChartOverAll.setDrawSliceText(false);

        Legend l = pieChartOverAll.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        l.setWordWrapEnabled(true);
        l.setXEntrySpace(2f);
        l.setYEntrySpace(2f);

        ktableOverAll.clearTable();

        ktableOverAll.setTableCellTextSize(11);

        String[] header = resources.getStringArray(R.array.pie_chart_table_header);
        int[] imageColumns = {-1};
        ktableOverAll.setTableHeaders(header);
        ktableOverAll.setTableCellMaxEms(5);
        // labels.size() equals allTimeUsed.length because both come from getCategories.
        for (i=0; i<labels.size();i++) {
            String[] statRow = {labels.get(i), String.valueOf(allTimeUsed[i])};
            ktableOverAll.addNewRow(statRow, imageColumns);
        }
    }

    /**
     * Draws the per-sub-category pie and table from subCatData, skipping entries with zero
     * minutes.
     */
    private void drawPieChartTask() {

        pieChartTask.clear();
        pieChartTask.setDrawHoleEnabled(true);
        pieChartTask.setHoleColorTransparent(true);

        pieChartTask.setTransparentCircleColor(Color.WHITE);
        pieChartTask.setTransparentCircleAlpha(110);

        pieChartTask.setUsePercentValues(true);
        pieChartTask.setDescription("");

        pieChartTask.setHoleRadius(40f);
        pieChartTask.setTransparentCircleRadius(10f);

        ArrayList<Entry> yVals1 = new ArrayList<>();
        List<String> xVals = new ArrayList<>();

        ActivityTime activityTime;
        int i;
        for(i=0; i< subCatData.length; i++) {
            activityTime = subCatData[i];
            // x indices come from xVals.size()-1 so they stay contiguous after skipped entries.
            // For example, times {0, 30, 15} yield entries 0 and 1 for the second and third
            // titles.
            if(activityTime.time > 0) {
                xVals.add(activityTime.title);
                yVals1.add(new Entry(activityTime.time, xVals.size() - 1));
            }
        }

        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSelectionShift(5f);
        dataSet.setSliceSpace(10f);
        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);

        ArrayList<Integer> colors = new ArrayList<Integer>();
        for (int c : ColorTemplate.PASTEL_COLORS) colors.add(c);
        for (int c : ColorTemplate.JOYFUL_COLORS) colors.add(c);
        for (int c : ColorTemplate.COLORFUL_COLORS) colors.add(c);
        for (int c : ColorTemplate.LIBERTY_COLORS) colors.add(c);
        for (int c : ColorTemplate.VORDIPLOM_COLORS) colors.add(c);

        colors.add(ColorTemplate.getHoloBlue());
        colors.set(xVals.size(),Color.GREEN);

        // Slices take colours from the shared palette loaded in onCreateView.
        dataSet.setColors(statColors);

        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);

        pieChartTask.setData(data);
        pieChartTask.highlightValues(null);
        pieChartTask.invalidate();

        Legend l = pieChartTask.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        l.setWordWrapEnabled(true);
        l.setXEntrySpace(2f);
        l.setYEntrySpace(2f);

        ktableTask.clearTable();

        ktableTask.setTableCellTextSize(11);

        String[] header = resources.getStringArray(R.array.pie_chart_table_header);
        int[] imageColumns = {-1};
        ktableTask.setTableHeaders(header);
        ktableTask.setTableCellMaxEms(5);
        for (i=0; i<subCatData.length;i++) {
            activityTime = subCatData[i];
            // Uses the same positive-time filter as the slices, so the table rows match the slices
            // one for one.
            if(activityTime.time > 0) {
                String[] statRow = {activityTime.title, String.valueOf(activityTime.time)};
                ktableTask.addNewRow(statRow, imageColumns);
            }
        }

    }

    /**
     * The fixed order of these labels defines the meaning of allTimeUsed indices 0, 1 and 2.
     */
    private ArrayList<String> getCategories() {
        ArrayList<String> cats = new ArrayList<String>();
        cats.add(resources.getString(R.string.activity_time_total));
        cats.add(resources.getString(R.string.break_time_total));
        cats.add(resources.getString(R.string.other_time_total));

        return cats;
    }

    /**
     * One row of the detail table. Start and end are stored as formatted times and duration as
     * whole minutes. Rows with fullRow set show only their title. compareTo compares formatted
     * start strings ignoring case.
     */
    private class StatTimeLine implements Comparable{

        public String startTime;
        public String title;
        public String endTime;
        public String duration = "";
        public int backgroundColor = Color.WHITE;
        /**
         * Reads the outer fragment's resources field, so rows can only be built after onCreateView
         * has set it.
         */
        public int textColor = resources.getColor(R.color.header_text_color1);
        public boolean fullRow = false;

        public StatTimeLine( String startTime, String endTime,String title) {
            this.startTime =  DateHelper.getTimeFromDateString(startTime);
            this.title = title;
            // An empty end time leaves duration as "" and endTime unset, which is how gap and plan
            // rows are made.
            if(! endTime.isEmpty()) {
                // Duration is computed from the raw date strings before formatting, in minutes
                // rounded down.
                duration = String.valueOf(DateHelper.timeElapsedInSeconds(startTime, endTime) / 60);
                this.endTime = DateHelper.getTimeFromDateString(endTime);
            }
         }
        @Override
        public int compareTo(Object another) {
            StatTimeLine timeLine = (StatTimeLine) another;
            return startTime.compareToIgnoreCase(timeLine.startTime);
        }
    }



    /**
     * Orders rows by their formatted start time with a case-sensitive comparison.
     */
    public class StatTimeLineComparator implements Comparator<StatTimeLine>{
        @Override
        public int compare(StatTimeLine left, StatTimeLine right) {
            return left.startTime.compareTo(right.startTime);
        }
    }

    /**
     * Adds statTimeLineList rows in list order. Before each row it sets that row's background and
     * text colour on the table. Full-row entries pass only their title, while others pass title,
     * start, end and duration.
     */
    public void drawTomatoDetailTable() {

        ktableTomatoDetail.clearTable();

        ktableTomatoDetail.setTableCellTextSize(11);

        String[] header = resources.getStringArray(R.array.tomato_level_stat_table_header);
        int[] imageColumns = {-1};
        ktableTomatoDetail.setTableHeaders(header);
        ktableTomatoDetail.setTableCellMaxEms(5);
        for (int i=0; i<statTimeLineList.size();i++) {
            StatTimeLine statTimeLine = statTimeLineList.get(i);
            String[] statRow = {statTimeLine.title, statTimeLine.startTime,statTimeLine.endTime,statTimeLine.duration};
            ktableTomatoDetail.setTableCellBackgroundColor(statTimeLine.backgroundColor);
            ktableTomatoDetail.setTableCellTextColor(statTimeLine.textColor);
            if(statTimeLine.fullRow) {
                String[] fullRow = {statTimeLine.title};
                ktableTomatoDetail.addNewRow(fullRow, imageColumns);
            } else {
                ktableTomatoDetail.addNewRow(statRow, imageColumns);
            }
        }

    }

    /**
     * Builds a new page for the current day and adds it to the flipper. It then refreshes the task
     * counts and header.
     */
    @Override
    public void refresh() {
        myViewFlipper.addView(createView());
        updateTaskTextViews();
    }

    /**
     * Saves the page number to the host so the next onCreateView reopens on the same day. The date
     * itself was already pushed on every flip.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if(currentDateInterface != null) {
            currentDateInterface.setCurrentDateNumber(currentNumber);
        }
    }

    /**
     * Must be called before onCreateView for the host's day to be used as the starting page.
     */
    public void setCurrentDateInterface(Interface.CurrentDate currentDateInterface) {
        this.currentDateInterface = currentDateInterface;
    }


}
