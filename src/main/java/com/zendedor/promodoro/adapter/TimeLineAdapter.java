/*
 * Lists every time_line row for the current student on one date, in order of the time column, and
 * shows each row's hour-minute text, detail and an icon chosen by its event type. setTimeLineDate
 * runs the query and stores the date without notifying the view. reload runs the query again for
 * the stored date and then notifies, so new rows appear.
 */
package com.zendedor.promodoro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.R;
import com.zendedor.promodoro.activity.MainActivity;
import com.zendedor.promodoro.model.TimeLine;

import java.util.List;

public class TimeLineAdapter extends RecyclerView.Adapter<TimeLineAdapter.ViewHolder> {
    /**
     * Replaced on each query. Positions in onBindViewHolder refer to the latest list.
     */
    private List<TimeLine> timeLineList;
    private Context context;
    private String currentDate;
    public String getCurrentDate() {
        return currentDate;
    }
    public TimeLineAdapter(Context context, String todayDate) {
        this.context = context;
        setTimeLineDate(todayDate);
    }
    public void setTimeLineDate(String  timeLineDate)
    {
        currentDate = timeLineDate;
        // Read from the current student at each call. A reload after the student changes therefore
        // shows the new student's rows, and the fallback "-1" applies when none is set.
        String  studentId = "-1";
        if(MainActivity.currentStudent!=null)
            studentId = String.valueOf(MainActivity.currentStudent.getId());
        // SQLite's date() reduces the stored time to its YYYY-MM-DD date part. currentDate must
        // use that same text to match any row.
        timeLineList = TimeLine.findWithQuery(TimeLine.class, "select * from time_line where student = ? and date(time) = ? order by time ", studentId, currentDate);
    }
    public void reload()
    {
        // Reuses the stored date, so only the data changes, not the day shown.
        setTimeLineDate(currentDate);
        // A full refresh is needed because the reloaded list can differ in length and order.
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return timeLineList.size();
    }
    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_time_line_item, parent, false);
        return new ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        TimeLine timeLine = timeLineList.get(position);
        holder.textViewTime.setText(timeLine.getHourMinute());
        holder.textViewDetail.setText(timeLine.getDetail());
        // Each group of event types shares one icon. The case labels must be compile-time
        // constants, so any change to these Constant values needs a rebuild of this class.
        switch(timeLine.getType()) {
            case Constant.TIMELINE_ACTIVITY_START:
            case Constant.TIMELINE_ACTIVITY_FINISH:
            case Constant.TIMELINE_ACTIVITY_PAUSE:
            case Constant.TIMELINE_ACTIVITY_CONTINUE:
            case Constant.TIMELINE_ACTIVITY_DELETE:
            case Constant.TIMELINE_ACTIVITY_CANCEL:
                holder.imageViewType.setImageResource(R.drawable.ic_task_icon);
                break;
            case Constant.TIMELINE_TOMATO_START:
            case Constant.TIMELINE_TOMATO_FINISH:
            case Constant.TIMELINE_TOMATO_CANCEL:
            case Constant.TIMELINE_TOMATO_FINISH_EARLY:
                holder.imageViewType.setImageResource(R.drawable.ic_time_promodoro);
                break;
            case Constant.TIMELINE_BREAK_TIME_START:
            case Constant.TIMELINE_BREAK_TIME_END:
                holder.imageViewType.setImageResource(R.drawable.ic_break_time);
                break;
            case Constant.TIMELINE_INITIAL_PLAN_ACTIVITY:
            case Constant.TIMELINE_UPDATE_PLAN_ACTIVITY:
                holder.imageViewType.setImageResource(R.drawable.ic_task_plan);
                break;
            case Constant.TIMELINE_TIME_TABLE_GENERAL:
            case Constant.TIMELINE_TIME_TABLE_GET_UP:
            case Constant.TIMELINE_TIME_TABLE_BACK_FROM_SCHOOL:
            case Constant.TIMELINE_TIME_TABLE_FINISH_SCHOOL_WORK:
            case Constant.TIMELINE_TIME_TABLE_END_OF_HOMEWORK:
            case Constant.TIMELINE_TIME_TABLE_GO_TO_BED:
                holder.imageViewType.setImageResource(R.drawable.ic_timetable);
                break;
            // Any type not listed above, including new ones added later, gets the green timeline
            // marker.
            default:
                holder.imageViewType.setImageResource(R.drawable.timeline_green);
        }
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
