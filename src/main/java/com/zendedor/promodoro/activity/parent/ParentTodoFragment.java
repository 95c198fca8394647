package com.zendedor.promodoro.activity.parent;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendedor.promodoro.Common.Interface;
import com.zendedor.promodoro.Helper.DateHelper;
import com.zendedor.promodoro.R;
import com.zendedor.promodoro.activity.support.BaseFragment;
import com.zendedor.promodoro.activity.timeline.MyViewFlipper;
import com.zendedor.promodoro.adapter.TodoListAdapter;

public class ParentTodoFragment extends BaseFragment implements MyViewFlipper.OnViewFlipperListener {
    private static String TAG = ParentTodoFragment.class.getSimpleName();

    Context context;

    private TextView textviewTaskTotal;
    private TextView textviewTaskCompleted;
    private TextView textviewTaskIncompleted;

    private TextView textViewTimeLineDate;
    private TextView textViewTimeLineWeekDay;
    private ImageView imageViewLeft;
    private ImageView imageViewRight;

    private MyViewFlipper myViewFlipper;
    /**
     * Starts at 6, meaning today; 5 is yesterday and 0 is six days ago.
     */
    private int currentNumber = 6;

    private TodoListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private StaggeredGridLayoutManager mStaggeredLayoutManager;
    /**
     * Set by the host through setCurrentDateInterface before the fragment is shown; while it is
     * null, the day index is neither restored nor saved.
     */
    Interface.CurrentDate currentDateInterface;
    LayoutInflater inflater;
    private String currentDate;
    private Button buttonAddStudent;

    public ParentTodoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        this.inflater = inflater;

        View rootView = inflater.inflate(R.layout.fragment_parent_todo, container, false);

        // Reopens the day the host remembers instead of always showing today.
        if (currentDateInterface != null)
            currentNumber = currentDateInterface.getCurrentDateNumber();

        // Must run before createView, which builds its list from this field. Example:
        // currentNumber 4 gives offset -2, the day before yesterday.
        currentDate = DateHelper.getNumOfDayBeforeToday(currentNumber - 6);

        textviewTaskTotal = (TextView)rootView.findViewById(R.id.textViewTaskTotal);
        textviewTaskCompleted = (TextView)rootView.findViewById(R.id.textViewTaskCompleted);
        textviewTaskIncompleted = (TextView)rootView.findViewById(R.id.textViewTaskIncompleted);

        textViewTimeLineDate = (TextView)rootView.findViewById(R.id.textViewTimeLineDate);
        textViewTimeLineWeekDay = (TextView)rootView.findViewById(R.id.textViewTimeLineWeekDay);

        imageViewLeft = (ImageView)rootView.findViewById(R.id.imageViewLeft);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myViewFlipper.flingToPrevious();
            }
        });
        imageViewRight = (ImageView)rootView.findViewById(R.id.imageViewRight);
        imageViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myViewFlipper.flingToNext();
            }
        });

        myViewFlipper = (MyViewFlipper)rootView.findViewById(R.id.body_flipper);
        myViewFlipper.setOnViewFlipperListener(this);
        myViewFlipper.addView(createView(currentNumber));
        // The first page is added directly, without a flip; later pages come from getNextView and
        // getPreviousView.
        updateTaskTextViews();

        return rootView;
    }

    private void updateTaskTextViews() {
        textviewTaskTotal.setText(Integer.toString(TodoListAdapter.getTotalCount()));
        textviewTaskCompleted.setText(Integer.toString(TodoListAdapter.getCompletedCount()));
        textviewTaskIncompleted.setText(Integer.toString(TodoListAdapter.getInCompletedCount()));

        int posBeforeToday = currentNumber - 6;

        String date = DateHelper.getNumOfDayBeforeTodayLocal(posBeforeToday);
        String weekday = DateHelper.dayOfWeekBeforeToday(posBeforeToday);

        if (posBeforeToday == 0)
            weekday = getResources().getString(R.string.today);
        else if (posBeforeToday == -1)  {
            weekday = getResources().getString(R.string.yesterday);
        }

        textViewTimeLineDate.setText(date);
        textViewTimeLineWeekDay.setText(weekday);
    }

    /**
     * Moves forward one day and wraps: from 6 (today) it goes to 0, six days ago. The new index
     * and date are stored here and in the host before the page is built, because createView reads
     * currentDate.
     */
    @Override
    public View getNextView() {
        int nextPos = currentNumber;

        if (currentNumber == 6)
            nextPos = 0;
        else
            nextPos++;

        currentNumber = nextPos;
        currentDate = DateHelper.getNumOfDayBeforeToday(nextPos - 6);
        if (currentDateInterface != null) {
            currentDateInterface.setCurrentDateNumber(nextPos);
            currentDateInterface.setCurrentDate(currentDate);
        }

        return createView(nextPos);
    }

    /**
     * Moves back one day and wraps: from 0 it goes to 6, today. The order of steps matches
     * getNextView.
     */
    @Override
    public View getPreviousView() {
        int previousPos = currentNumber;
        if (currentNumber == 0)
            previousPos = 6;
        else
            previousPos--;

        currentNumber = previousPos;
        currentDate = DateHelper.getNumOfDayBeforeToday(previousPos - 6);
        if (currentDateInterface != null) {
            currentDateInterface.setCurrentDateNumber(previousPos);
            currentDateInterface.setCurrentDate(currentDate);
        }

        return createView(previousPos);
    }

    /**
     * Builds the list from the currentDate field, not from dayNumber, so callers must set
     * currentDate first. The inflated view has no parent because the flipper adds it afterwards.
     */
    private View createView(int dayNumber) {
        RecyclerView recyclerView = (RecyclerView) LayoutInflater.from(getActivity()).inflate(R.layout.activity_time_line_flipper, null);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);

        // mAdapter is replaced on every page build, so refresh and dataSetChanged act only on the
        // newest page's adapter.
        mAdapter = new TodoListAdapter(getActivity(), currentDate);
        recyclerView.setAdapter(mAdapter);

        updateTaskTextViews();

        return recyclerView;
    }

    @Override
    public void refresh() {
        // Reloads the adapter of the page built most recently, then redraws the counters and
        // header.
        mAdapter.reload();
        updateTaskTextViews();
    }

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

        // need to remember the date!
        if (currentDateInterface != null) {
            // Stores the day index in the host so the next ParentTodoFragment that displayView
            // creates opens on the same day.
            currentDateInterface.setCurrentDateNumber(currentNumber);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    public void setCurrentDateInterface(Interface.CurrentDate currentDateInterface) {
        this.currentDateInterface = currentDateInterface;
    }

}
