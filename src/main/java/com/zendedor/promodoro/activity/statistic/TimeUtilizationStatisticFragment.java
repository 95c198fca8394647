/*
 * Builds, for one date and the current student, a table per activity category that shows each sub
 * category's activity counts, tomato time and share of all tomato time that day. genData runs the
 * database queries and fills categoryData and totalTimeForAll. drawTable then rebuilds the table
 * container from those two fields. onCreateView and refresh both call them in that order. A button
 * toggles a separate description table between visible and invisible.
 */
package com.zendedor.promodoro.activity.statistic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zendedor.promodoro.Helper.DateHelper;
import com.zendedor.promodoro.R;
import com.zendedor.promodoro.activity.MainActivity;
import com.zendedor.promodoro.model.ActivityCategory;
import com.zendedor.promodoro.model.ActivitySubCategory;
import com.zendedor.promodoro.model.StudentHasActivity;
import com.zendedor.promodoro.model.Tomato;
import com.zendedor.promodoro.view.table.KtableView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class TimeUtilizationStatisticFragment extends StatisticBaseFragment
{
    /**
     * TAG for debugging
     */
    private static String TAG = TimeUtilizationStatisticFragment.class.getSimpleName();

    /**
     * Kept from onCreateView so that drawTable can find the table container again when refresh
     * runs.
     */
    private View rootView;

    /**
     * (category id, (sub category id, [total activity count, finished activity count, time elapsed in seconds]))
     */
    private HashMap<Long, HashMap<Long, long[]>> categoryData;

    TableLayout tableLayoutDescription;


    ImageButton imageButtonToggleDescription;

    /**
     * Sum of tomato seconds across every sub category of every category; it is the denominator for
     * each row's percentage.
     */
    private long totalTimeForAll = 0;


    public static TimeUtilizationStatisticFragment newInstance(Context context, String currentDate)
    {
        TimeUtilizationStatisticFragment fragment = new TimeUtilizationStatisticFragment();
        fragment.context = context;
        // The date is matched against the today_date column in every query that genData runs.
        fragment.currentDate = currentDate;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(
                R.layout.fragment_time_utilization_statistic, container, false);

        this.rootView = rootView;

        imageButtonToggleDescription = (ImageButton) rootView.findViewById(R.id.imageButtonToggleDescription);

        imageButtonToggleDescription.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // tableLayoutDescription is assigned a few lines below, before the view is
                // returned and can be clicked. Any state other than INVISIBLE, including GONE,
                // counts as shown and is switched to INVISIBLE.
                if (tableLayoutDescription.getVisibility() == View.INVISIBLE)
                {
                    tableLayoutDescription.setVisibility(View.VISIBLE);
                    imageButtonToggleDescription.setImageResource(R.drawable.ic_expand_less_black_24dp);
                } else
                {
                    tableLayoutDescription.setVisibility(View.INVISIBLE);
                    imageButtonToggleDescription.setImageResource(R.drawable.ic_expand_more_black_24dp);
                }
            }
        });

        tableLayoutDescription = (TableLayout) rootView.findViewById(R.id.tableDescription);

        // genData must run first: drawTable reads categoryData and totalTimeForAll.
        genData();
        drawTable();

        return rootView;
    }


    private void genData()
    {
        // Without a current student, the queries match on student "-1".
        String studentId = "-1";

        // handle studentId
        if (MainActivity.currentStudent != null)
        {
            studentId = String.valueOf(MainActivity.currentStudent.getId());
        }
        // generate Data
        List<ActivityCategory> activityCategoryList;
        activityCategoryList = ActivityCategory.listAll(ActivityCategory.class);

        categoryData = new HashMap<Long, HashMap<Long, long[]>>();

        // Reset before the loop, so that refresh recomputes the grand total rather than adding to
        // the previous one.
        totalTimeForAll = 0;
        for (ActivityCategory cat : activityCategoryList)
        {
            HashMap<Long, long[]> subCatData;
            List<ActivitySubCategory> activitySubCategoryList;

            // Sub categories are fetched per category, so each sub category is counted under the
            // category that owns it.
            activitySubCategoryList = ActivitySubCategory.find(ActivitySubCategory.class, "activity_category = ?", String.valueOf(cat.getId()));

            subCatData = new HashMap<>();
            for (ActivitySubCategory subCat : activitySubCategoryList)
            {
                List<StudentHasActivity> studentHasActivityListTotal;
                // Calculating Activity Count
                studentHasActivityListTotal = StudentHasActivity.findWithQuery(StudentHasActivity.class,
                        "select * from student_has_activity as a, todo_activity as b,  activity_sub_category as c " +
                                "where a.todo_activity = b.id  and  b.activity_sub_category = c.id and a.status != 4 and a.student = ? and c.id = ? and a.today_date = ? ",
                        studentId, String.valueOf(subCat.getId()), currentDate);

                int totalActivities = studentHasActivityListTotal.size();
                List<StudentHasActivity> studentHasActivityListFinished;
                // Counts only the rows with status 3; unlike the total count, this query has no
                // status 4 exclusion.
                studentHasActivityListFinished = StudentHasActivity.findWithQuery(StudentHasActivity.class,
                        "select * from student_has_activity as a, todo_activity as b,  activity_sub_category as c " +
                                "where a.todo_activity = b.id  and  b.activity_sub_category = c.id and  a.student = ? and c.id = ? and a.today_date = ? and status = 3",
                        studentId, String.valueOf(subCat.getId()), currentDate);
                int finishedActivities = studentHasActivityListFinished.size();

                // The query also computes a time_elapsed column, but the loop below gets the
                // elapsed seconds from DateHelper for each tomato.
                List<Tomato> tomatoListSubCat = Tomato.findWithQuery(Tomato.class,
                        "select e.*, (strftime('%s',e.end_time) -  strftime('%s',e.start_time)) as time_elapsed  " +
                                "from tomato as e," +
                                " student_has_activity as a," +
                                "todo_activity as b, " +
                                "activity_sub_category as c " +
                                "where  e.student_has_activity = a.id and a.todo_activity = b.id  and b.activity_sub_category = c.id and  a.student = ? and c.id = ? and a.today_date = ? ",
                        studentId, String.valueOf(subCat.getId()), currentDate);
                long finishedActivityInTime = 0;

                if ((tomatoListSubCat != null) & (tomatoListSubCat.size() > 0))
                {
                    // sum the elapsed seconds
                    for (Tomato tomato : tomatoListSubCat)
                    {
                        // Seconds from start to end of each tomato are summed; for example, two
                        // tomatoes of 1500 s give 3000 s.
                        finishedActivityInTime += DateHelper.timeElapsedInSeconds(tomato.getStartTime(), tomato.getEndTime());
                    }
                }

                totalTimeForAll += finishedActivityInTime;
                Log.d(TAG, "totalActivities:" + totalActivities + " finishedActivities:" + finishedActivities + " finishedActivityInTime:" + finishedActivityInTime);
                // Array order is total, finished, seconds, and drawTable reads the entries by
                // those indices.
                subCatData.put(subCat.getId(), new long[]
                        {totalActivities, finishedActivities, finishedActivityInTime});

            }

            Log.d(TAG, "totalTimeForAll:" + totalTimeForAll);


            // Categories without sub categories still get an empty map, so they produce a titled
            // table with only its header.
            categoryData.put(cat.getId(), subCatData);
        }
    }

    private void drawTable()
    {
        String[] header =
                getResources().getStringArray(R.array.time_utilization_stat_table_header);
        int[] imageColumns = new int[]
                {-1};
        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.tableContainer);
        // remove first to let table can refresh.
        linearLayout.removeAllViews();
        String titlePostFix = this.getResources().getString(R.string.table_title_category_post_fix);

        // Sorting the keys puts the tables in ascending category id order. Sub category rows below
        // follow HashMap order, which is not sorted.
        SortedSet<Long> catKeys = new TreeSet<Long>(categoryData.keySet());
        for (Long catId : catKeys)
        {
            // Looks the category up again by id to get its name for the title; a category removed
            // since genData would give null here.
            ActivityCategory category = ActivityCategory.findById(ActivityCategory.class, catId);

            TextView textViewTableTitle = new TextView(this.context);
            textViewTableTitle.setTextSize(15);
            textViewTableTitle.setTypeface(null, Typeface.BOLD);
            textViewTableTitle.setText(category.getName() + titlePostFix);

            linearLayout.addView(textViewTableTitle);


            // One new table per category, with the same header row each time.
            KtableView ktableView = new KtableView(this.context,
                    null);
            ktableView.setTableHeaders(header);

            HashMap<Long, long[]> subCatData = categoryData.get(catId);

            Iterator<Long> subCatKeyIterator = (subCatData.keySet()).iterator();
            while (subCatKeyIterator.hasNext())
            {
                Long subCatId = subCatKeyIterator.next();
                ActivitySubCategory activitySubCategory = ActivitySubCategory.findById(ActivitySubCategory.class, subCatId);
                // long[] { totalActivities, finishedActivities, finishedActivityInTime}
                long[] values = subCatData.get(subCatId);
                // Sub categories with no counted activities for the date get no row, even if
                // tomato time was recorded for them.
                if (values[0] != 0)
                {
                    // With 900 s for this row and a total of 3600 s, d is 0.25 and the cell shows
                    // "25.0%". The zero check stops a day with no tomato time from dividing by
                    // zero and producing NaN.
                    double d = totalTimeForAll == 0 ? 0 :  values[2] * 1.0 / totalTimeForAll;

                     ktableView.addNewRow(new String[]
                        {activitySubCategory.getName(), String.valueOf(values[0]), String.valueOf(values[1]), DateHelper.convertSecondsToMinute(values[2]),  String.format("%.1f%%", 100 *  d)}, imageColumns);
                }
            }
            linearLayout.addView(ktableView);

            LinearLayout space = new LinearLayout(this.context);
            // The height of 30 is in pixels, so the gap between tables shrinks on denser screens.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 30);
            space.setLayoutParams(params);

            linearLayout.addView(space);
        }
    }


    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public String getName()
    {
        return context.getResources().getString(R.string.fragment_title_plan_detail_statistic);
    }

    @Override
    public void refresh()
    {
        // Same order as onCreateView: drawTable reads what genData has just recomputed.
        genData();
        drawTable();
    }
}
