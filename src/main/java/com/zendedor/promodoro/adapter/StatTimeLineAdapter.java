/*
 * Builds a short summary timeline of one day for the current student from several database
 * queries. It can add the day's first initial-plan entry, a start row per activity category that
 * has tomatoes that day, an end row when that category has no unfinished activities, and one
 * overall summary row stamped with the current time. The rows are then sorted by their time
 * strings. The constructor calls setTimeLineDate, and each later call rebuilds the whole list.
 * setTimeLineDate does not notify the RecyclerView, so callers must refresh the view themselves
 * after changing the date.
 */
package com.zendedor.promodoro.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.Helper.DateHelper;
import com.zendedor.promodoro.R;
import com.zendedor.promodoro.activity.MainActivity;
import com.zendedor.promodoro.model.ActivityCategory;
import com.zendedor.promodoro.model.StudentHasActivity;
import com.zendedor.promodoro.model.TimeLine;
import com.zendedor.promodoro.model.Tomato;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StatTimeLineAdapter extends RecyclerView.Adapter<StatTimeLineAdapter.ViewHolder> {
    private Context context;
    /**
     * Rebuilt from scratch on each setTimeLineDate call, so repeated calls do not pile up rows.
     */
    private ArrayList<StatTimeLine> statTimeLineList = new ArrayList<>();
    /**
     * Compared directly with date(time) and the today_date column. It must use the same text
     * format those columns hold, or every query returns nothing.
     */
    private String currentDate;
    public String getCurrentDate() {
        return currentDate;
    }
    public StatTimeLineAdapter(Context context, String todayDate) {
        this.context = context;
        setTimeLineDate(todayDate);
    }

    /**
     * Used by the sort in setTimeLineDate. It compares time strings case-sensitively, so order is
     * plain string order, which is chronological only if all times share one sortable format.
     */
    public class StatTimeLineComparator implements Comparator<StatTimeLine> {
        @Override
        public int compare(StatTimeLine c1, StatTimeLine c2) {
            return c1.time.compareTo(c2.time);
        }
    }
    private class StatTimeLine implements Comparable {
        public String time;
        public String detail;
        public StatTimeLine(String time, String detail)
        {
            this.time = time;
            this.detail = detail;
        }
        /**
         * Backs the Comparable interface with a case-insensitive comparison. Passing anything
         * other than a StatTimeLine throws ClassCastException.
         */
        public int compareTo(Object obj) {
            StatTimeLine c = (StatTimeLine)obj;
            return this.time.compareToIgnoreCase(c.time);
        }
    }
    public void setTimeLineDate(String  timeLineDate)
    {
        Resources resources = context.getResources();
        currentDate = timeLineDate;
        statTimeLineList = new ArrayList<>();
        // The fallback "-1" is used when no student is set. Every query then filters on that id.
        String  studentId = "-1";
        if(MainActivity.currentStudent!=null)
            studentId = String.valueOf(MainActivity.currentStudent.getId());
        //first task plan entry of the day
        List<TimeLine> timeLineList = TimeLine.findWithQuery(TimeLine.class,
                "select * from time_line where student = ? and type = ? and date(time) = ? limit 1 ", studentId, String.valueOf(Constant.TIMELINE_INITIAL_PLAN_ACTIVITY),currentDate);
        // Only the first returned plan entry is used, because of the limit 1.
        if(timeLineList!=null && timeLineList.size()>0)
        {
            statTimeLineList.add(new StatTimeLine(timeLineList.get(0).getTime(),timeLineList.get(0).getDetail() ));
        }

        // Runs one tomato query per category, and one more query for each category that has
        // tomatoes.
        List<ActivityCategory> activityCategoryList = ActivityCategory.listAll(ActivityCategory.class);
        for(ActivityCategory cat: activityCategoryList) {

            // Joins tomato to its activity, subcategory and category, and adds a time_elapsed
            // column in seconds from the strftime('%s') difference. There is no ORDER BY, so the
            // first and last elements used below are first and last in the order the database
            // returns rows.
            List<Tomato> tomatoList =
                    Tomato.findWithQuery(Tomato.class,
                            "select e.*, (strftime('%s',e.end_time) -  strftime('%s',e.start_time)) as time_elapsed " +
                                    " from tomato as e, student_has_activity as a," +
                                    "todo_activity as b, activity_sub_category as c, activity_category as d"  +
                                    " where  e.student_has_activity = a.id and a.todo_activity = b.id " +
                                    " and c.activity_category = d.id and b.activity_sub_category = c.id" +
                                    " and a.student = ? and d.id = ? and a.today_date = ? ", studentId, String.valueOf(cat.getId()),currentDate);
            // A category with no tomatoes that day adds no rows at all, not even an end row.
            if (tomatoList.size()>0) {
                // The start row takes the start time of the first returned tomato. Its label is
                // the category name followed by the start suffix resource string.
                statTimeLineList.add(new StatTimeLine(tomatoList.get(0).getStartTime(),cat.getName() + resources.getString(R.string.stat_execution_plan_start_posfix)));
               //unfinished activities of this activity_cat
                List<StudentHasActivity> studentHasActivityList =  StudentHasActivity.findWithQuery(StudentHasActivity.class, "select * from student_has_activity as a , todo_activity as b, activity_sub_category as c, activity_category as d"  +
                        " where a.todo_activity = b.id  and b.activity_sub_category = c.id" +
                        " and c.activity_category = d.id and a.student = ? and d.id = ? and status != ? and status != ? and today_date = ?", studentId,String.valueOf(cat.getId()),String.valueOf(Constant.TASK_DONE),String.valueOf(Constant.TASK_DELETED),currentDate);
                // Status 3 counts as finished and deleted status 4 rows are left out: the end row
                // is added only when no activity of this category for the day has any other status.
                if(studentHasActivityList.size()==0) {
                    //nothing in the list indicate all finished in this activiyt_cat
                    statTimeLineList.add(new StatTimeLine(tomatoList.get(tomatoList.size()-1).getEndTime(),cat.getName() + resources.getString(R.string.stat_execution_plan_end_posfix)));
                }
            }
        }
        //all finished ?
        List<StudentHasActivity> studentHasActivityList =  StudentHasActivity.findWithQuery(StudentHasActivity.class, "select * from student_has_activity where student = ? and status != ? and status != ? and today_date = ?" ,studentId,String.valueOf(Constant.TASK_DONE),String.valueOf(Constant.TASK_DELETED),currentDate);
        // Any non-finished activity that day, deleted (status 4) ones aside, gives the unfinished
        // summary; otherwise finished rows give the finished summary, and none at all gives the
        // no-task summary.
        if(studentHasActivityList!=null && studentHasActivityList.size()>0) {
            // Summary rows use DateHelper.now() even when a past date is shown, so after sorting
            // they fall at the current time's place.
            statTimeLineList.add(new StatTimeLine(DateHelper.now(),resources.getString(R.string.stat_execution_all_plan_unfinished) ));
        } else {
            //there are tast completed?
            List<StudentHasActivity> studentHasActivityListDone =  StudentHasActivity.findWithQuery(StudentHasActivity.class, "select * from student_has_activity where student = ? and status = ? and today_date = ?" ,studentId,String.valueOf(Constant.TASK_DONE),currentDate);
            // Reached only when no unfinished activity exists. Any row with the done status then
            // means the whole day counts as finished.
            if (studentHasActivityListDone.size() > 0) {
                statTimeLineList.add(new StatTimeLine(DateHelper.now(), resources.getString(R.string.stat_execution_all_plan_finished)));
            } else {
                //no activity for this day
                statTimeLineList.add(new StatTimeLine(DateHelper.now(),resources.getString(R.string.stat_execution_all_plan_no_task) ));
            }
        }
        //sort it
        Collections.sort(statTimeLineList, new StatTimeLineComparator());
    }

    @Override
    public int getItemCount() {
        return statTimeLineList.size();
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_stat_plan_detail_line_item, parent, false);
        return new ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        StatTimeLine timeLine = statTimeLineList.get(position);
        // An empty time is shown as is instead of being passed to the AM/PM formatter.
        if(!timeLine.time.isEmpty()) {
            holder.textViewTime.setText(DateHelper.getAMPMTimeFromDateString(timeLine.time));
        } else
        {
            holder.textViewTime.setText(timeLine.time);
        }
        holder.textViewDetail.setText(timeLine.detail);
    }
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView textViewTime = null;
        public TextView textViewDetail = null;
        public ImageView  imageViewType = null;
        public ViewHolder(View itemView) {
            super(itemView);
            textViewTime = (TextView) itemView.findViewById(R.id.textViewTime);
            textViewDetail = (TextView) itemView.findViewById(R.id.textViewDetail);
            imageViewType =(ImageView) itemView.findViewById(R.id.imageViewType);
        }
        @Override
        public void onClick(View view) {
        }
    }
}
