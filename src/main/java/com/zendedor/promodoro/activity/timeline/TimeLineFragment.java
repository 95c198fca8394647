/*
 * Shows a timeline of a seven-day window ending today, with one freshly built list per day inside
 * a MyViewFlipper. currentNumber runs from 0 to 6, where 6 is today and currentNumber minus 6 is
 * the day offset; flipping forward or back wraps around the window, rebuilds the page for the new
 * date and updates the task counters and date labels. When a CurrentDate interface is set before
 * the view is created, the selected day is read from it and written back on every flip. refresh
 * reloads the adapter of the page now shown.
 */
package com.zendedor.promodoro.activity.timeline;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendedor.promodoro.Common.Interface;
import com.zendedor.promodoro.Helper.DateHelper;
import com.zendedor.promodoro.R;
import com.zendedor.promodoro.activity.support.BaseFragment;
import com.zendedor.promodoro.adapter.TimeLineAdapter;
import com.zendedor.promodoro.adapter.TodoListAdapter;

public class TimeLineFragment extends BaseFragment implements MyViewFlipper.OnViewFlipperListener {
    private static final String TAG = TimeLineFragment.class.getSimpleName();
    private RecyclerView recyclerViewTimeLine;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    private TimeLineAdapter timeLineAdapter;
    private TextView textviewTaskTotal;
    private TextView textviewTaskCompleted;
    private TextView textviewTaskIncompleted;
    private MyViewFlipper myViewFlipper;
    private TextView textViewTimeLineDate;
    private TextView textViewTimeLineWeekDay;
    private ImageView imageViewLeft;
    private ImageView imageViewRight;
    /**
     * Must be set through setCurrentDateInterface before onCreateView for the saved day to be
     * restored.
     */
    Interface.CurrentDate currentDateInterface; // keeps the selected date outside this fragment
 /**
  * Starts at 6, meaning today; valid values are 0 to 6.
  */
 private int currentNumber= 6;

    private String currentDate;

    public static TimeLineFragment newInstance() {
        return new TimeLineFragment();
    }

    public TimeLineFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_time_line, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_activity_time_line);

        textviewTaskTotal = (TextView) rootView.findViewById(R.id.textViewTaskTotal);
        textviewTaskCompleted = (TextView) rootView.findViewById(R.id.textViewTaskCompleted);
        textviewTaskIncompleted = (TextView) rootView.findViewById(R.id.textViewTaskIncompleted);
        textViewTimeLineDate = (TextView) rootView.findViewById(R.id.textViewTimeLineDate);
        textViewTimeLineWeekDay = (TextView) rootView.findViewById(R.id.textViewTimeLineWeekDay);


        imageViewLeft = (ImageView)rootView.findViewById(R.id.imageViewLeft);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myViewFlipper.flingToPrevious();
            }
        });
        imageViewRight = (ImageView)rootView.findViewById(R.id.imageViewRight);
        imageViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myViewFlipper.flingToNext();
            }
        });
        // Restores both the day index and the date string from the outside holder instead of
        // recomputing them.
        if (currentDateInterface !=null){
            currentNumber = currentDateInterface.getCurrentDateNumber();
            currentDate = currentDateInterface.getCurrentDate();
        }
        else {
            // On first creation currentNumber is 6, so the offset is 0 and the date is today's.
            currentDate = DateHelper.getNumOfDayBeforeToday(currentNumber-6);
        }

        myViewFlipper = (MyViewFlipper) rootView.findViewById(R.id.body_flipper);
        myViewFlipper.setOnViewFlipperListener(this);
        // Only the first page is added here; later pages come from getNextView and
        // getPreviousView.
        myViewFlipper.addView(createView());

        // Counters are updated after currentDate is set because they are computed for that date.
        updateTaskTextViews();
        return rootView;
    }

    @Override
    public View getNextView() {

        // Moving forward from today (6) wraps to 0, the oldest day, six days back, instead of
        // going into the future.
        if (currentNumber==6){
            currentNumber=0;
        }else{
            currentNumber++;
        }
        // For example currentNumber 4 gives offset -2, two days before today.
        currentDate=DateHelper.getNumOfDayBeforeToday(currentNumber-6);

        // store date info to activity
        if (currentDateInterface!=null) {
            currentDateInterface.setCurrentDateNumber(currentNumber);
            currentDateInterface.setCurrentDate(currentDate);
        }

        // Labels and counters are updated before the new page is returned so they match the page
        // about to show.
        updateTaskTextViews();
        return createView();
    }

    @Override
    public View getPreviousView() {
        // Moving back from the oldest day (0) wraps around to today (6).
        if (currentNumber==0){
            currentNumber=6;
        }else{
            currentNumber--;
        }
        currentDate=DateHelper.getNumOfDayBeforeToday(currentNumber-6);
        // store date info to activity
        if (currentDateInterface!=null) {
            currentDateInterface.setCurrentDateNumber(currentNumber);
            currentDateInterface.setCurrentDate(currentDate);
        }
        updateTaskTextViews();
        return createView();
    }

    private View createView() {
        // Each call builds a new list and adapter bound to the current value of currentDate, so
        // that date must be set before calling.
        RecyclerView recyclerViewTimeLine = (RecyclerView) LayoutInflater.from(getActivity()).inflate(R.layout.activity_time_line_flipper, null);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerViewTimeLine.setLayoutManager(staggeredGridLayoutManager);
        TimeLineAdapter timeLineAdapter = new TimeLineAdapter(getActivity(), currentDate);
        recyclerViewTimeLine.setAdapter(timeLineAdapter);
        return recyclerViewTimeLine;
    }


    private void updateTaskTextViews() {
        //Todo: move this textview updating function to timeLineAdapter
        TodoListAdapter.setTodayDate(currentDate);
        textviewTaskTotal.setText(Integer.toString(TodoListAdapter.getTotalCount()));
        textviewTaskCompleted.setText(Integer.toString(TodoListAdapter.getCompletedCount()));
        textviewTaskIncompleted.setText(Integer.toString(TodoListAdapter.getInCompletedCount()));

        // days is 0 for today and -6 for the oldest day in the window.
        int days = currentNumber-6;

        // Two spaces are appended to separate the date text from the weekday next to it.
        String date = DateHelper.getNumOfDayBeforeTodayLocal(days)+"  ";
        String weekday =DateHelper.dayOfWeekBeforeToday(days);

        // Today and yesterday get fixed labels in place of the weekday name; other days keep the
        // weekday.
        if (days==0){
            weekday=getResources().getString(R.string.today);
        }else if (days==-1){
            weekday=getResources().getString(R.string.yesterday);
        }
        textViewTimeLineDate.setText(date);
        textViewTimeLineWeekDay.setText(weekday);
    }

    @Override
    public void refresh() {
     //update content of current view
        RecyclerView currentRecyclerView =(RecyclerView)  myViewFlipper.getCurrentView();
        TimeLineAdapter currentAdapter= (TimeLineAdapter) currentRecyclerView.getAdapter();
        currentAdapter.reload();
        // After reloading, the list scrolls to its last entry.
        currentRecyclerView.scrollToPosition(currentAdapter.getItemCount()-1);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Only the day index is saved here; the date string was already stored on each flip.
        if (currentDateInterface !=null){
            currentDateInterface.setCurrentDateNumber(currentNumber);
        }
    }

    /**
     * Call before the view is created, for example right after newInstance, so onCreateView can
     * restore the selected day.
     */
    public void setCurrentDateInterface(Interface.CurrentDate currentDateInterface) {
        this.currentDateInterface = currentDateInterface;
    }

}
