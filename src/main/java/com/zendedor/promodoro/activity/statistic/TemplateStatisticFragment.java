/*
 * Counts the current day's tomatoes per start hour and per activity category, and turns those
 * counts into line, bar and pie chart data labelled with hour, category and status names.
 * genTomatoData fills the two count arrays that the chart builders read by index, so it must run
 * before any of them. onCreateView only inflates the layout, and getName reads its title through
 * the context that newInstance stores on the fragment.
 */
package com.zendedor.promodoro.activity.statistic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.Helper.DateHelper;
import com.zendedor.promodoro.R;
import com.zendedor.promodoro.adapter.TodoListAdapter;
import com.zendedor.promodoro.model.ActivityCategory;
import com.zendedor.promodoro.model.StudentHasActivity;
import com.zendedor.promodoro.model.Tomato;
import com.zendedor.promodoro.view.listviewitems.ChartItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TemplateStatisticFragment extends StatisticBaseFragment
{
    /**
     * Per-status activity counters; the shown methods never fill or read them.
     */
    int[] activityNotStartCount;
    int[] activityPauseCount;
    int[] activityDoneCount;
    /**
     * Tomatoes per start hour, indexed by the hour returned from DateHelper and sized to the hours
     * string array.
     */
    int[] tomatoHoursCount;
    /**
     * Tomatoes per category, where index i holds the category whose id is i + 1.
     */
    int[] tomatoCategoryCount;


    public static TemplateStatisticFragment newInstance(Context context)
    {
        TemplateStatisticFragment fragment = new TemplateStatisticFragment();
        fragment.context = context;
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
        return inflater.inflate(
                R.layout.fragment_basic_statistic, container, false);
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
        return context.getResources().getString(R.string.fragment_title_time_utilization_statistic);
    }

    public void genTomatoData()
    {
        // Both arrays are created fresh on every call, so repeated calls recount from zero and
        // never add to earlier totals.
        tomatoHoursCount = new int[getHours().size()];
        tomatoCategoryCount = new int[ActivityCategory.listAll(ActivityCategory.class).size()];


        // The where clause tests a column of the joined table, so tomatoes without a matching
        // student_has_activity row for today's date are dropped despite the left join.
        List<Tomato> tomatoes = Tomato.findWithQuery(Tomato.class,
                "select * from tomato " +
                        " left join student_has_activity " +
                        " on student_has_activity.id = tomato.student_has_activity " +
                        " where student_has_activity.today_date = ? ", TodoListAdapter.getTodayDate());
        for (Tomato tomato : tomatoes)
        {
            String startTime = tomato.getStartTime();
            int startHour = DateHelper.getHourFromDateString(startTime);
            // A tomato starting at hour 14 increments index 14, so the hours array needs at least
            // one entry more than the largest hour that can occur.
            tomatoHoursCount[startHour]++;

            // The id is converted to an int through its text form; a null id becomes "null" and
            // parseInt throws NumberFormatException.
            int categoryId = Integer.parseInt(String.valueOf(tomato.getStudentHasActivity().getTodoActivity().getActivitySubCategory().getActivityCategory().getId()));
            // Category ids must run from 1 up to the number of categories: id 2 goes to index 1,
            // and a larger id falls outside the array.
            tomatoCategoryCount[categoryId - 1]++;
        }
    }


    private LineData generateDataLine(int cnt)
    {

        ArrayList<Entry> e1 = new ArrayList<Entry>();

        for (int i = 0; i < getHours().size(); i++)
        {
            // Entry takes the value first and the x index second, so point i is the tomato count
            // for hour label i.
            e1.add(new Entry(tomatoHoursCount[i], i));
        }


        // The cnt argument only appears in the data set labels.
        LineDataSet d1 = new LineDataSet(e1, "New DataSet " + cnt + ", (1)");
        d1.setLineWidth(2.5f);
        d1.setCircleSize(4.5f);
        d1.setHighLightColor(Color.rgb(244, 117, 117));
        d1.setDrawValues(false);

        ArrayList<Entry> e2 = new ArrayList<Entry>();

        for (int i = 0; i < 12; i++)
        {
            e2.add(new Entry(e1.get(i).getVal() - 30, i));
        }

        LineDataSet d2 = new LineDataSet(e2, "New DataSet " + cnt + ", (2)");
        d2.setLineWidth(2.5f);
        d2.setCircleSize(4.5f);
        d2.setHighLightColor(Color.rgb(244, 117, 117));

        d2.setColor(ColorTemplate.VORDIPLOM_COLORS[0]);
        d2.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[0]);
        d2.setDrawValues(false);

        ArrayList<LineDataSet> sets = new ArrayList<LineDataSet>();
        sets.add(d1);

        ArrayList<String> hours = getHours();

        return new LineData(hours, sets);
    }

    private BarData generateDataBarTomatoHourUsage(int cnt)
    {
        ArrayList<BarEntry> entries = new ArrayList<>();

        for (int i = 0; i < getHours().size(); i++)
        {
            // One bar per hour label, with its height being the tomato count for that hour.
            entries.add(new BarEntry(tomatoHoursCount[i], i));
        }

        BarDataSet d = new BarDataSet(entries, getResources().getString(R.string.hour_data));
        // Leaves 20 percent of each bar slot as space between bars.
        d.setBarSpacePercent(20f);


        // Bars take colours from the palette in turn, repeating once it runs out.
        d.setColors(ColorTemplate.VORDIPLOM_COLORS);
        d.setHighLightAlpha(255);

        return new BarData(getHours(), d);
    }

    private PieData generateDataPieForCategoryUsage(int cnt)
    {

        ArrayList<Entry> entries = new ArrayList<>();

        for (int i = 0; i < ActivityCategory.listAll(ActivityCategory.class).size(); i++)
        {
            // Slice i gets the count for category id i + 1 and the label getCategories puts at
            // position i, so the two only match when listAll returns categories in id order 1..n.
            entries.add(new Entry(tomatoCategoryCount[i], i));
        }

        PieDataSet d = new PieDataSet(entries, getResources().getString(R.string.category_data));

        // space between slices
        d.setSliceSpace(2f);
        d.setColors(ColorTemplate.COLORFUL_COLORS);


        return new PieData(getCategories(), d);
    }


    private PieData generateDataPieForActivityUsage(int cnt)
    {

        ArrayList<Entry> entries = new ArrayList<>();

        StudentHasActivity.find(StudentHasActivity.class, "today_date = ? and status = ?", TodoListAdapter.getTodayDate(), Integer.toString(Constant.TASK_DONE)).size();
        StudentHasActivity.find(StudentHasActivity.class, "today_date = ? and status = ?", TodoListAdapter.getTodayDate(), Integer.toString(Constant.TASK_PAUSED)).size();
        StudentHasActivity.find(StudentHasActivity.class, "today_date = ? and status = ?", TodoListAdapter.getTodayDate(), Integer.toString(Constant.TASK_NOT_STARTED)).size();

        entries.add(new Entry(3f, 0));
        entries.add(new Entry(3f, 1));
        entries.add(new Entry(2f, 2));

        PieDataSet d = new PieDataSet(entries, "test");

        // space between slices
        d.setSliceSpace(2f);
        d.setColors(ColorTemplate.COLORFUL_COLORS);


        // The status labels come from a resource array and are paired with the three entries above
        // by position 0, 1 and 2.
        ArrayList<String> status = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.activity_status)));
        return new PieData(status, d);
    }

    private ArrayList<String> getCategories()
    {
        List<ActivityCategory> categories = ActivityCategory.listAll(ActivityCategory.class);

        ArrayList<String> cats = new ArrayList<String>();

        for (ActivityCategory category : categories)
        {
            cats.add(category.getName());
        }

        return cats;
    }

    private ArrayList<String> getQuarters()
    {
        ArrayList<String> q = new ArrayList<String>();
        q.add("1st Quarter");
        q.add("2nd Quarter");
        q.add("3rd Quarter");
        q.add("4th Quarter");

        return q;
    }

    private ArrayList<String> getMonths()
    {
        return new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.months)));
    }

    private ArrayList<String> getHours()
    {
        // Builds a new list from the resources on every call, so each loop that calls it in its
        // condition reloads the array once per pass.
        return new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.hours)));
    }


    /**
     * Delegates each row to the ChartItem at that position, which builds its own view and reports
     * its own type.
     */
    private class ChartDataAdapter extends ArrayAdapter<ChartItem>
    {

        public ChartDataAdapter(Context context, List<ChartItem> objects)
        {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            return getItem(position).getView(position, convertView, getContext());
        }

        @Override
        public int getItemViewType(int position)
        {
            // return the views type
            return getItem(position).getItemType();
        }

        @Override
        public int getViewTypeCount()
        {
            // ListView requires every getItemViewType result to be in the range 0 to count minus
            // 1, so ChartItem types must be 0, 1 or 2.
            return 3; // we have 3 different item-types
        }
    }
}
