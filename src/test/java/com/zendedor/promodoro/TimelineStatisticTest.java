/*
 * Checks a student's timeline and statistics pages against one fixed set of data:
 * studentWithFinishedTomatoes stores tasks, tomatoes and timeline rows on the fake server and then
 * logs in, so the device receives them. Tests switch tabs on the home, step through days with the
 * arrows or a fling, and read the page MyViewFlipper currently shows, or swap a statistics
 * fragment into container_body with show. The helpers flatten what is on screen into strings:
 * timeline rows as time|detail|icon, table rows as cells joined by "|", and chart entries as
 * label=value. That way, expected values worked out in minutes from the seeded times compare as
 * plain lists.
 */
package com.zendedor.promodoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.zendedor.promodoro.Helper.DateHelper;
import com.zendedor.promodoro.activity.statistic.BasicStatisticFragment;
import com.zendedor.promodoro.activity.statistic.PlanDetailStatisticFragment;
import com.zendedor.promodoro.activity.statistic.TemplateStatisticFragment;
import com.zendedor.promodoro.activity.statistic.TimeUtilizationStatisticFragment;
import com.zendedor.promodoro.activity.student.StudentActivity;
import com.zendedor.promodoro.activity.timeline.MyViewFlipper;
import com.zendedor.promodoro.model.Student;
import com.zendedor.promodoro.model.StudentHasActivity;
import com.zendedor.promodoro.model.TodoActivity;
import com.zendedor.promodoro.model.Tomato;
import com.zendedor.promodoro.view.table.KtableView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** J11-J13: the timeline of a day, the day's statistics and the other statistics pages. */
public class TimelineStatisticTest extends AppTest {

    /**
     * Phone of the seeded student row 900, used by the login in studentWithFinishedTomatoes.
     */
    private static final String PHONE = "13800000061";
    /**
     * Both dates are in the format the seeded rows use for today_date and as the prefix of their
     * time strings.
     */
    private final String today = DateHelper.getNumOfDayBeforeToday(0);
    private final String yesterday = DateHelper.getNumOfDayBeforeToday(-1);

    /**
     * Logs in a student who, yesterday, finished two tomatoes on a school task (語文, done) and one
     * on an after-school task (阅读, open), deleted a hobby task, took two breaks, and has three
     * timeline rows today (plus a time-table row late tonight), all stored on the server as
     * get_all_data_1 sends them.
     */
    private StudentActivity studentWithFinishedTomatoes() throws Exception {
        row("student", "900", "phone", PHONE);
        row("task", "901", "student_id", "900", "activity_id", "111", "status", 3, "today_date", yesterday,
                "create_time", yesterday + " 07:50:00");
        row("task", "902", "student_id", "900", "activity_id", "211", "status", 1, "today_date", yesterday,
                "create_time", yesterday + " 07:50:00");
        row("task", "903", "student_id", "900", "activity_id", "321", "status", 4, "today_date", yesterday,
                "create_time", yesterday + " 07:50:00");
        // Each tomato lasts 25 minutes, 75 in all; the gaps between them run 08:25 to 08:40 (15
        // minutes) and 09:05 to 09:10 (5 minutes).
        tomato("911", "901", "08:00", "08:25");
        tomato("912", "901", "08:40", "09:05");
        tomato("913", "902", "09:10", "09:35");
        // Stored out of time order; the screens must sort them.
        timeLine("931", yesterday, "10:50", 102, "课程表:放学");
        // Together with 931 at 10:50, this 07:50 row bounds yesterday's span of 180 minutes.
        timeLine("921", yesterday, "07:50", 30, "计划任务");
        timeLine("922", yesterday, "08:00", 20, "番茄开始");
        timeLine("923", yesterday, "08:25", 21, "番茄完成");
        // One break runs 08:26 to 08:31, 5 minutes; 927 ends a second one, and the statistics
        // tests expect 10 minutes of breaks in total.
        timeLine("924", yesterday, "08:26", 10, "休息开始");
        timeLine("925", yesterday, "08:31", 11, "休息结束");
        timeLine("926", yesterday, "09:35", 21, "番茄完成");
        timeLine("927", yesterday, "09:40", 11, "休息结束");
        // Today's rows, also stored out of order; 944 at 23:59 lies after the current time, which
        // todaysSpanEndsNowWhenTheLastRowIsLater relies on.
        timeLine("941", today, "07:00", 23, "番茄提前完成");
        timeLine("942", today, "00:00", 100, "课程表:起床");
        timeLine("943", today, "06:00", 0, "语文作业 开始");
        timeLine("944", today, "23:59", 101, "课程表:睡觉");
        return logIn(PHONE, false, StudentActivity.class);
    }

    /**
     * Builds a row from key-value pairs following its id and stores it under that id; keys must be
     * Strings and the pairs complete, or the cast or the index fails, and a pair keyed "id" would
     * replace the first value.
     */
    private void row(String table, String id, Object... keyValues) throws Exception {
        JSONObject row = new JSONObject().put("id", id);
        for (int i = 0; i < keyValues.length; i += 2) {
            row.put((String) keyValues[i], keyValues[i + 1]);
        }
        server.table(table).put(id, row);
    }

    /**
     * Times are yesterday's HH:mm stored with seconds, e.g. "08:00" becomes yesterday + "
     * 08:00:00", and the student is always 900.
     */
    private void tomato(String id, String task, String start, String end) throws Exception {
        row("tomato", id, "student_id", "900", "student_has_activity_id", task,
                "start_time", yesterday + " " + start + ":00", "end_time", yesterday + " " + end + ":00");
    }

    /**
     * Stores the time as the given day plus HH:mm:00, with an empty extra field.
     */
    private void timeLine(String id, String day, String time, int type, String detail) throws Exception {
        row("time_line", id, "student_id", "900", "time", day + " " + time + ":00", "type", type,
                "detail", detail, "extra", "");
    }

    private void tab(StudentActivity home, int button) {
        click(home, button);
        settle();
    }

    /**
     * The view the flipper shows now; on the timeline tab it is the RecyclerView that timeline
     * reads.
     */
    private View page(StudentActivity home) {
        return ((MyViewFlipper) home.findViewById(R.id.body_flipper)).getCurrentView();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The timeline page's rows as "time|detail|icon resource name", laid out as on a screen. */
    private List<String> timeline(StudentActivity home) {
        RecyclerView list = (RecyclerView) page(home);
        layout(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            ImageView icon = item.findViewById(R.id.imageViewType);
            // The icon's name comes from the resource id its drawable was created from, so an icon
            // not loaded from a resource would fail the name lookup.
            int res = shadowOf(icon.getDrawable()).getCreatedFromResId();
            rows.add(text(item, R.id.textViewTime) + "|" + text(item, R.id.textViewDetail) + "|"
                    + home.getResources().getResourceEntryName(res));
        }
        return rows;
    }

    /** A table's rows after the header, each as its cells' texts joined by "|". */
    private List<String> table(ViewGroup table) {
        List<String> rows = new ArrayList<>();
        // Starts at 1 to skip the header; every later child must be a TableRow.
        for (int r = 1; r < table.getChildCount(); r++) {
            rows.add(cells((TableRow) table.getChildAt(r)));
        }
        return rows;
    }

    private String cells(TableRow row) {
        List<String> cells = new ArrayList<>();
        for (int c = 0; c < row.getChildCount(); c++) {
            // Only TextViews count, so a row with a single text cell, such as a gap line of the
            // tomato detail, becomes one string with no separator.
            if (row.getChildAt(c) instanceof TextView) {
                cells.add(((TextView) row.getChildAt(c)).getText().toString());
            }
        }
        return String.join("|", cells);
    }

    /** A chart's data as "label=value" per entry, each labelled by its x index. */
    private List<String> chart(ChartData<? extends DataSet<? extends Entry>> data) {
        // Only the first data set is read; each label is looked up by the entry's x index rather
        // than its list position, and each value is rounded, e.g. 49.6 gives 50.
        List<String> slices = new ArrayList<>();
        List<? extends Entry> entries = data.getDataSets().get(0).getEntries();
        for (int i = 0; i < entries.size(); i++) {
            slices.add(data.getXVals().get(entries.get(i).getXIndex()) + "=" + Math.round(entries.get(i).getVal()));
        }
        return slices;
    }

    /**
     * commitNow replaces the page synchronously, so the fragment's view exists before settle runs.
     */
    private <T extends Fragment> T show(StudentActivity home, T page) {
        home.getSupportFragmentManager().beginTransaction().replace(R.id.container_body, page).commitNow();
        settle();
        return page;
    }

    // ---- J11: timeline ----

    @Test
    public void timelineShowsTodaysRowsInOrderWithTheirIcons() throws Exception {
        StudentActivity home = studentWithFinishedTomatoes();
        tab(home, R.id.buttonTimeLine);
        assertEquals("今天", text(home, R.id.textViewTimeLineWeekDay));
        // Sorted by time although stored out of order; the 23:59 row is listed even though it lies
        // after the current time.
        assertEquals(Arrays.asList("00:00|课程表:起床|ic_timetable", "06:00|语文作业 开始|ic_task_icon",
                "07:00|番茄提前完成|ic_time_promodoro", "23:59|课程表:睡觉|ic_timetable"), timeline(home));
    }

    @Test
    public void timelineArrowAndFlingGoToEarlierDays() throws Exception {
        StudentActivity home = studentWithFinishedTomatoes();
        tab(home, R.id.buttonTimeLine);
        // One step left shows yesterday.
        click(home, R.id.imageViewLeft);
        assertEquals("昨天", text(home, R.id.textViewTimeLineWeekDay));
        List<String> rows = timeline(home);
        // All eight of yesterday's rows, sorted: 921 at 07:50 first, the 08:26 break start fourth,
        // 931 at 10:50 last.
        assertEquals(8, rows.size());
        assertEquals("07:50|计划任务|ic_task_plan", rows.get(0));
        assertEquals("08:26|休息开始|ic_break_time", rows.get(3));
        assertEquals("10:50|课程表:放学|ic_timetable", rows.get(7));

        // A fling to the right brings in the day before.
        MyViewFlipper flipper = home.findViewById(R.id.body_flipper);
        // Down at x = 40, then moves ending at 290 within 50 ms: a 250 px rightward swipe with
        // only 5 px of vertical drift.
        long t = SystemClock.uptimeMillis();
        flipper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 100, 0));
        flipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 140, 102, 0));
        flipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 240, 104, 0));
        flipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 290, 105, 0));
        // The date text carries two trailing spaces; this day, two back, has no rows.
        assertEquals(DateHelper.getNumOfDayBeforeTodayLocal(-2) + "  ", text(home, R.id.textViewTimeLineDate));
        assertEquals(0, timeline(home).size());
        // The flipper holds a single child after the flip.
        assertEquals(1, flipper.getChildCount());
    }

    // ---- J12: statistics of a day ----

    @Test
    public void statisticsShowsTheDaysSpanBarChartAndPies() throws Exception {
        StudentActivity home = studentWithFinishedTomatoes();
        tab(home, R.id.buttonStatistic);
        click(home, R.id.imageViewLeft);
        View page = page(home);
        assertEquals("昨天", text(home, R.id.textViewTimeLineWeekDay));
        // The span runs from yesterday's first row to its last, 07:50 to 10:50.
        assertEquals("07:50", text(page, R.id.textViewStatBeginTime));
        assertEquals("10:50", text(page, R.id.textViewStatEndTime));
        // Minutes per category, categories in descending sort order.
        assertEquals(Arrays.asList("兴趣爱好=0", "课外学习=25", "学校作业=50"),
                chart(((HorizontalBarChart) page.findViewById(R.id.barChart)).getData()));
        // 180 minutes: 75 of tomatoes, 2 breaks of 5, and the rest.
        assertEquals(Arrays.asList("活动时间=75", "休息时间=10", "其他时间=95"),
                chart(((PieChart) page.findViewById(R.id.pieChartOverAll)).getData()));
        // The overall table lists the same three minute values as the pie.
        assertEquals(Arrays.asList("活动时间|75", "休息时间|10", "其他时间|95"),
                table((KtableView) page.findViewById(R.id.ktableOverAll)));
        // Sub-categories of the day's live tasks, and the gaps between tomatoes (15 + 5).
        assertEquals(Arrays.asList("学校作业-语文=50", "课外学习-阅读=25", "番茄间隔时间=20"),
                chart(((PieChart) page.findViewById(R.id.pieChartTask)).getData()));
        assertEquals(Arrays.asList("学校作业-语文|50", "课外学习-阅读|25", "番茄间隔时间|20"),
                table((KtableView) page.findViewById(R.id.ktableTask)));
    }

    @Test
    public void statisticsShowsTheTomatoDetailTable() throws Exception {
        StudentActivity home = studentWithFinishedTomatoes();
        tab(home, R.id.buttonStatistic);
        click(home, R.id.imageViewLeft);
        KtableView detail = page(home).findViewById(R.id.ktableTomatoDetail);
        assertEquals(Arrays.asList("计划任务|07:50||", "学校作业-语文-语文作业|08:00|08:25|25", "距下一个番茄 15 分钟",
                "学校作业-语文-语文作业|08:40|09:05|25", "距下一个番茄 5 分钟", "课外学习-阅读-课外阅读|09:10|09:35|25"),
                table(detail));
        // A gap of 10 minutes or more is white on red; other rows keep the table's text colour.
        TextView longGap = (TextView) ((TableRow) detail.getChildAt(3)).getChildAt(1);
        // Child 3 of the table is the 15-minute gap (0 is the header, 1 the plan row, 2 and 4 the
        // tomatoes, 5 the 5-minute gap), and its second child holds the text checked here.
        assertEquals(Color.WHITE, longGap.getCurrentTextColor());
        assertEquals(Color.RED, ((ColorDrawable) longGap.getBackground()).getColor());
        TextView tomato = (TextView) ((TableRow) detail.getChildAt(2)).getChildAt(1);
        assertEquals(home.getResources().getColor(R.color.header_text_color1), tomato.getCurrentTextColor());
        TextView shortGap = (TextView) ((TableRow) detail.getChildAt(5)).getChildAt(1);
        // The 5-minute gap stays under 10, so its background is white.
        assertEquals(Color.WHITE, ((ColorDrawable) shortGap.getBackground()).getColor());
    }

    // ---- J13: the other statistics pages ----

    @Test
    public void basicPageCountsTasksTimeRateAndTomatoesPerCategory() throws Exception {
        StudentActivity home = studentWithFinishedTomatoes();
        // The completion rate is completed over total per column: 1/1 is 100.0%, 0/1 is 0.0%,
        // hobby's 0/0 shows as 0.0%, and 1/2 overall is 50.0%.
        BasicStatisticFragment basic = show(home, BasicStatisticFragment.newInstance(home, yesterday));
        // Columns: school work, after school, hobby, all; the deleted hobby task is not counted.
        assertEquals(Arrays.asList("总任务数|1|1|0|2", "完成任务数|1|0|0|1", "番茄时间(分钟)|50 分钟|25 分钟|0 分钟|75 分钟",
                "完成率|100.0%|0.0%|0.0%|50.0%", "番茄个数|2|1|0|3"),
                table((KtableView) basic.getView().findViewById(R.id.ktable)));
        // The toggle button makes the description visible.
        basic.getView().findViewById(R.id.imageButtonToggleDescription).performClick();
        assertEquals(View.VISIBLE, basic.getView().findViewById(R.id.tableDescription).getVisibility());
    }

    @Test
    public void planDetailPageShowsTimeUseTableAndPie() throws Exception {
        StudentActivity home = studentWithFinishedTomatoes();
        PlanDetailStatisticFragment plan = show(home, PlanDetailStatisticFragment.newInstance(home, yesterday));
        // Table shares are of the 180-minute span: 50/180 is 27.8%, 25/180 is 13.9%, 75/180 is
        // 41.7%, 10/180 is 5.6% and 95/180 is 52.8%. The pie below is in seconds, minutes times
        // 60, so 50 gives 3000 and 95 gives 5700.
        assertEquals(Arrays.asList("学校作业|50 分钟|27.8%", "课外学习|25 分钟|13.9%", "兴趣爱好|0 分钟|0.0%",
                "活动时间|75 分钟|41.7%", "休息时间|10 分钟|5.6%", "其他时间|95 分钟|52.8%"),
                table((KtableView) plan.getView().findViewById(R.id.ktable)));
        // The pie leaves out the activity total, which would count the categories twice.
        assertEquals(Arrays.asList("学校作业=3000", "课外学习=1500", "兴趣爱好=0", "休息时间=600", "其他时间=5700"),
                chart(((PieChart) plan.getView().findViewById(R.id.pieChartPlanDetail)).getData()));
    }

    @Test
    public void timeUtilizationPageShowsATablePerCategory() throws Exception {
        StudentActivity home = studentWithFinishedTomatoes();
        TimeUtilizationStatisticFragment use = show(home, TimeUtilizationStatisticFragment.newInstance(home, yesterday));
        // The container alternates each category's title TextView and its table; the loop flattens
        // both in order.
        ViewGroup tables = use.getView().findViewById(R.id.tableContainer);
        // Expected shares: 50 of the 75 tomato minutes is 66.7%, and 25 of 75 is 33.3%.
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < tables.getChildCount(); i++) {
            View child = tables.getChildAt(i);
            if (child instanceof TextView) {
                shown.add(((TextView) child).getText().toString());
            } else if (child instanceof KtableView) {
                shown.addAll(table((KtableView) child));
            }
        }
        // Shares are of all tomato time; the hobby table has no row, its only task being deleted.
        assertEquals(Arrays.asList("学校作业类任务", "语文|1|1|50 分钟|66.7%", "课外学习类任务", "阅读|1|0|25 分钟|33.3%",
                "兴趣爱好类任务"), shown);
    }

    @Test
    public void templatePageShowsInTheHome() throws Exception {
        StudentActivity home = studentWithFinishedTomatoes();
        // This page takes no day.
        TemplateStatisticFragment template = show(home, TemplateStatisticFragment.newInstance(home));
        // It must be resumed and its view must be the first child of container_body.
        assertTrue(template.isResumed());
        assertEquals(template.getView(), ((ViewGroup) home.findViewById(R.id.container_body)).getChildAt(0));
        // With no template saved, its table has no children, not even a header.
        assertEquals(0, ((KtableView) template.getView().findViewById(R.id.ktable)).getChildCount());
    }

    // ---- rules the pages rest on ----

    @Test
    public void chosenDayIsKeptWhenSwitchingTabs() throws Exception {
        StudentActivity home = studentWithFinishedTomatoes();
        tab(home, R.id.buttonTimeLine);
        // Yesterday, chosen on the timeline tab, must carry over to statistics and back again.
        click(home, R.id.imageViewLeft);
        tab(home, R.id.buttonStatistic);
        assertEquals("昨天", text(home, R.id.textViewTimeLineWeekDay));
        assertEquals("07:50", text(page(home), R.id.textViewStatBeginTime));
        tab(home, R.id.buttonTimeLine);
        // Back on the timeline, it still shows yesterday's eight rows.
        assertEquals(8, timeline(home).size());
    }

    @Test
    public void openPagesShowRowsFetchedByRefresh() throws Exception {
        StudentActivity home = studentWithFinishedTomatoes();
        tab(home, R.id.buttonTimeLine);
        // Added on the server after the login, so only the refresh can bring it to the device.
        timeLine("945", today, "06:30", 31, "更新计划");
        home.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_refresh));
        // waitUntil polls the open timeline page until the fetched row appears, making five rows
        // in all.
        waitUntil(() -> timeline(home).size() == 5);
        // The fetched row sorts in at index 2, between 06:00 and 07:00.
        assertEquals("06:30|更新计划|ic_task_plan", timeline(home).get(2));
    }

    @Test
    public void arrowsWrapAroundTheLastSevenDays() throws Exception {
        StudentActivity home = studentWithFinishedTomatoes();
        tab(home, R.id.buttonStatistic);
        // Right from today wraps to six days back, the oldest of seven days; left from there
        // returns to today.
        click(home, R.id.imageViewRight);
        assertEquals(DateHelper.getNumOfDayBeforeTodayLocal(-6), text(home, R.id.textViewTimeLineDate));
        click(home, R.id.imageViewLeft);
        assertEquals("今天", text(home, R.id.textViewTimeLineWeekDay));
    }

    @Test
    public void piesKeepTheirLabelsWithFourCategoriesAnEmptySubCategoryAndAnotherStudent() throws Exception {
        // The server's catalogue has a fourth category, and yesterday also had a maths task with no tomato.
        JSONObject basic = ReflectionHelpers.getField(server, "basicData");
        basic.getJSONArray("activity_category").put(new JSONObject().put("id", "4").put("name", "劳动")
                .put("is_reserved", 1).put("sort_order", 4).put("activity_sub_category", new JSONArray()));
        // A status 0 task on yesterday with no tomato, which must add no slice.
        row("task", "904", "student_id", "900", "activity_id", "121", "status", 0, "today_date", yesterday,
                "create_time", yesterday + " 07:50:00");
        StudentActivity home = studentWithFinishedTomatoes();
        // Another student's tomato on the same task that day, as a parent's phone keeps both.
        Student other = new Student();
        // Saved only locally, never on the server.
        other.save();
        StudentHasActivity task = new StudentHasActivity();
        task.setStudent(other);
        // Uses activity 111, the same one as task 901.
        task.setTodoActivity(TodoActivity.find(TodoActivity.class, "remote_id = ?", "111").get(0));
        task.setTodayDate(yesterday);
        task.setStatus(3);
        task.save();
        Tomato tomato = new Tomato();
        tomato.setStudentHasActivity(task);
        tomato.setStartTime(yesterday + " 10:00:00");
        tomato.setEndTime(yesterday + " 10:25:00");
        tomato.save();

        tab(home, R.id.buttonStatistic);
        click(home, R.id.imageViewLeft);
        // The task pie is unchanged: the other student's tomato and the tomato-less task add
        // nothing.
        assertEquals(Arrays.asList("学校作业-语文=50", "课外学习-阅读=25", "番茄间隔时间=20"),
                chart(((PieChart) page(home).findViewById(R.id.pieChartTask)).getData()));
        PlanDetailStatisticFragment plan = show(home, PlanDetailStatisticFragment.newInstance(home, yesterday));
        // The new category gets its own zero slice, between 兴趣爱好 and 休息时间.
        assertEquals(Arrays.asList("学校作业=3000", "课外学习=1500", "兴趣爱好=0", "劳动=0", "休息时间=600", "其他时间=5700"),
                chart(((PieChart) plan.getView().findViewById(R.id.pieChartPlanDetail)).getData()));
    }

    @Test
    public void emptyDayShowsNoSpanNoSlicesAndZeroRates() throws Exception {
        StudentActivity home = studentWithFinishedTomatoes();
        tab(home, R.id.buttonStatistic);
        click(home, R.id.imageViewLeft);
        click(home, R.id.imageViewLeft);
        View page = page(home);
        // A day with no rows has an empty span, and every total comes out as 0.
        assertEquals("", text(page, R.id.textViewStatBeginTime));
        assertEquals(Arrays.asList("活动时间|0", "休息时间|0", "其他时间|0"),
                table((KtableView) page.findViewById(R.id.ktableOverAll)));
        // The task pie has a data set but no entries.
        assertEquals(0, ((PieChart) page.findViewById(R.id.pieChartTask)).getData().getDataSet().getEntries().size());
        assertEquals(0, table((KtableView) page.findViewById(R.id.ktableTomatoDetail)).size());
        // The same empty day, two back, in the format the fragments take.
        String empty = DateHelper.getNumOfDayBeforeToday(-2);
        BasicStatisticFragment basic = show(home, BasicStatisticFragment.newInstance(home, empty));
        assertEquals("完成率|0.0%|0.0%|0.0%|0.0%", table((KtableView) basic.getView().findViewById(R.id.ktable)).get(3));
        PlanDetailStatisticFragment plan = show(home, PlanDetailStatisticFragment.newInstance(home, empty));
        assertEquals("其他时间|0 分钟|0.0%", table((KtableView) plan.getView().findViewById(R.id.ktable)).get(5));
    }

    @Test
    public void todaysSpanEndsNowWhenTheLastRowIsLater() throws Exception {
        StudentActivity home = studentWithFinishedTomatoes();
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        // Now is read before and after the tab switch; the end must equal one of the two, which
        // allows the minute to change in between.
        String before = hm.format(new Date());
        tab(home, R.id.buttonStatistic);
        String after = hm.format(new Date());
        View page = page(home);
        // The span starts at today's earliest row, 942 at 00:00.
        assertEquals("00:00", text(page, R.id.textViewStatBeginTime));
        String end = text(page, R.id.textViewStatEndTime);
        assertTrue(end, end.equals(before) || end.equals(after));
    }
}
