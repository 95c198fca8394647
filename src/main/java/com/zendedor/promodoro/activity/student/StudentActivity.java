/*
 * Hosts the student screen, where a row of five buttons swaps fragments into the body and each
 * fragment gets this activity as its source of the shared current date. On creation it shows the
 * to-do fragment, may ask for parent details, copies the timetable into today's timeline entries
 * if none match, and starts a point sync for the current student. The refresh menu item fetches
 * student data in the background behind a progress dialog, which the handler closes.
 */
package com.zendedor.promodoro.activity.student;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.Common.Interface;
import com.zendedor.promodoro.Helper.DateHelper;
import com.zendedor.promodoro.R;
import com.zendedor.promodoro.RestAPI.RestGetStudentData;
import com.zendedor.promodoro.RestAPI.RestSyncStudentPoint;
import com.zendedor.promodoro.activity.ActivityActivity;
import com.zendedor.promodoro.activity.MainActivity;
import com.zendedor.promodoro.activity.profile.student.StudentParentActivity;
import com.zendedor.promodoro.activity.profile.student.StudentProfileFragment;
import com.zendedor.promodoro.activity.statistic.StatisticFragment;
import com.zendedor.promodoro.activity.support.BaseActivity;
import com.zendedor.promodoro.activity.timeline.TimeLineFragment;
import com.zendedor.promodoro.model.Parent;
import com.zendedor.promodoro.model.TimeLine;
import com.zendedor.promodoro.model.TimeTable;
import com.zendedor.promodoro.reward.StudentRewardFragment;
import com.zendedor.promodoro.util.NetworkUtil;

import java.util.List;

public class StudentActivity extends BaseActivity implements Interface.CurrentDate{
	private static String TAG = StudentActivity.class.getSimpleName();
	private Toolbar mToolbar;
	private StudentFragmentDrawer drawerFragment;
	/**
	 * Buttons indexed by their tag 0 to 4, which is also the position passed to displayView.
	 */
	private Button[] fragmentButtons;
	private Button buttonStatistic,buttonTodoList,buttonTimeLine,buttonReward,buttonMine;
	/**
	 * Set to 0 once onCreate has shown the first fragment.
	 */
	private int currentButtonPos=-1;
	private Context context; 	
	/**
	 * Date shared with the fragments. It is set to today in onCreate and changed through
	 * setCurrentDate.
	 */
	public String currentDate;
	/**
	 * Created only when refresh runs with a network connection.
	 */
	ProgressDialog ringProgressDialog;
	// 取得當前日期的接口 
	@Override
	public String getCurrentDate()
	{
		return currentDate;
	}
	@Override
	public void setCurrentDate(String date)
	{
		currentDate = date;
	}
	private Handler handler = new Handler()
	{
		
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
			// Message code 5 closes the sync progress dialog. Any other code is ignored.
			case 5:
				ringProgressDialog.dismiss();
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student);
		context = this;
		mToolbar= (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		currentDate = DateHelper.todayDate(); //initial default settings
		
		// Each button's tag equals its index here, so one listener shape can find the tapped
		// button and the other four.
		fragmentButtons = new Button[5];
		
		buttonTodoList = (Button)findViewById(R.id.buttonTodoList);
		buttonTodoList.setTag(Integer.valueOf(0));
		fragmentButtons[0] = buttonTodoList;
		
		buttonTimeLine = (Button)findViewById(R.id.buttonTimeLine);
		buttonTimeLine.setTag(Integer.valueOf(1));
		fragmentButtons[1] = buttonTimeLine;
		
		buttonStatistic = (Button)findViewById(R.id.buttonStatistic);
		buttonStatistic.setTag(Integer.valueOf(2));
		fragmentButtons[2] = buttonStatistic;
		
		buttonReward = (Button)findViewById(R.id.buttonReward);
		buttonReward.setTag(Integer.valueOf(3));
		fragmentButtons[3] = buttonReward;
		
		buttonMine = (Button)findViewById(R.id.buttonMine);
		buttonMine.setTag(Integer.valueOf(4));
		fragmentButtons[4] = buttonMine;
		
		
		
		for(int i=0;i<5;i++)
		{
		fragmentButtons[i].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				//如果點選到相同的按鈕就不動作
				int btnPosition = (Integer)view.getTag();
				// Highlights the tapped button and clears the other four, even when the tapped one
				// was already selected.
				view.setSelected(true);
				for(int i = 0 ; i<fragmentButtons.length ;i++)
				{
					if( btnPosition != i)
						fragmentButtons[i].setSelected(false);
				}
				if(currentButtonPos != btnPosition)
				{
					currentButtonPos = btnPosition;
					displayView(currentButtonPos);
				}
			}
		});
		}
		// Setting the position before displayView means a later tap on the to-do button does not
		// reload it.
		currentButtonPos = 0;
		buttonTodoList.setSelected(true);
		displayView(currentButtonPos);
		// Runs after the first fragment is placed, so any parent prompt appears over the to-do
		// list.
		collectStudentInfo();
		//sync timetable
		String todayDate = DateHelper.todayDate();
		// The whole copy step is skipped when any timeline entry dated today has a type of at
		// least 100.
		List<TimeLine> timeLineList = TimeLine.findWithQuery(TimeLine.class, "select * from time_line where Date(time) = ? and type >= ?", todayDate,String.valueOf(100));
		if(timeLineList.size() == 0)
		{
			//ok create today timetable data
			List<TimeTable> timeTableList =  TimeTable.find(TimeTable.class, "state = ?",String.valueOf(Constant.ITEM_STATE_NORMAL));
			// Each timetable row in normal state becomes one timeline entry for the current
			// student.
			for(TimeTable timetable: timeTableList)
			{
				TimeLine timeLine = new TimeLine();
				timeLine.setDetail(getResources().getString(R.string.timeline_time_table)+":"+timetable.getName());
				// Appends seconds, so a timetable time of 08:30 becomes today's date followed by
				// 08:30:00.
				timeLine.setTime( todayDate + " "+ timetable.getTimeLine()+":00");
				timeLine.setType(timetable.getTimeLineType());
				timeLine.setStudent(MainActivity.currentStudent);
				timeLine.save();
				// The entry is saved first so it has an id, then reloaded by that id and passed to
				// sync.
				TimeLine.sync(TimeLine.findById(TimeLine.class, timeLine.getId()));
			}
		}
	
		// Starts the point sync with the current student's remote id and no handler, so this
		// activity is not told when it ends.
		new RestSyncStudentPoint(context,null,MainActivity.currentStudent.getRemoteId()).execute();
	}
	private void scheduleTask()
	{
		handler.postDelayed(new Runnable() {
			public void run()
			{
				//if current date = now date i can check now status.
				if(getCurrentDate().equalsIgnoreCase(DateHelper.now()))
				{
				Log.d(TAG,"running schedule task");
				Toast.makeText(context,"a student check",Toast.LENGTH_SHORT).show();
				}
				handler.postDelayed(this,20000);
				
			}
		},0);
	}
	private void collectStudentInfo()
	{
		// The prompt needs both no saved Parent rows and the flag still false. The flag is written
		// true at the end of every call, so the prompt can only appear on the first call.
		boolean infoCollected = MainActivity.settings.getBoolean("info_collected",false);
		if( (Parent.listAll(Parent.class).size() == 0) && infoCollected == false )
		{
			AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(this,R.style.PromodoroDialog);
        	builder.setCancelable(false);
			builder.setTitle(R.string.add_parent);
			builder.setMessage(R.string.collect_student_parent);
			builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Confirm opens the parent entry screen, while cancel only closes the dialog.
					Intent intent = new Intent(context,StudentParentActivity.class);
					startActivity(intent);
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			
			AlertDialog alert = builder.create();
			alert.show();
		}
		MainActivity.settings.edit().putBoolean("info_collected", true).commit();
	}
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_parent, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.action_refresh:
                // Without a connection only a toast is shown and no dialog is created.
                if( NetworkUtil.checkInternetConnection(this) ) {
                    // Non-cancelable, so it stays until the handler receives message 5.
                    ringProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.please_wait), getResources().getString(R.string.sync_data_from_server), true);
                    ringProgressDialog.setCancelable(false);
                    RestGetStudentData restGetStudentData = new RestGetStudentData(context,handler, MainActivity.currentStudent.getRemoteId());
                    restGetStudentData.execute();
                }
                else
                    Toast.makeText(this,getResources().getString(R.string.no_network),Toast.LENGTH_SHORT).show();
                // Refresh is reported as handled whether or not the fetch ran. Other items return
                // false.
                return true;
        }
        return false;
    }
    
	
	public void displayView(int position)
	{
		// Stays null for the activity-view case and for any unmatched position, so the body is
		// left unchanged then.
		Fragment currentFragment = null;
		switch(position)
		{
		case Constant.TODO_FRAGMENT:
			currentFragment = new StudentTodoFragment();
			((StudentTodoFragment)currentFragment).setCurrentDateInterface(this);
			break;
		case Constant.TIMELINE_FRAGMENT:
			currentFragment = TimeLineFragment.newInstance();
			((TimeLineFragment)currentFragment).setCurrentDateInterface(this);
			break;
		case Constant.STATISTIC_FRAGMENT:
			currentFragment = new StatisticFragment();
			((StatisticFragment)currentFragment).setCurrentDateInterface(this);
			break;
		case Constant.REWARD_FRAGMENT:
			currentFragment = new StudentRewardFragment();
			((StudentRewardFragment)currentFragment).setCurrentDateInterface(this);
			break;
		case Constant.STUDENT_PROFILE_FRAGMENT:
			currentFragment= new StudentProfileFragment();
			((StudentProfileFragment)currentFragment).setCurrentDateInterface(this);
			break;
		case Constant.ACTIVITY_VIEW:
			// This case opens a separate screen instead of swapping a fragment.
			Intent intent = new Intent(this,ActivityActivity.class);
			startActivity(intent);
			break;
		}
		
		if(currentFragment != null)
		{
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.container_body, currentFragment);
			// Allowing state loss keeps the swap from throwing when it runs after the activity's
			// state has been saved.
			fragmentTransaction.commitAllowingStateLoss();
		}
	}
	

	
	
	@Override
	public void onBackPressed()
	{
		AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
    	builder.setCancelable(false);
		// Back does not close the screen directly. It asks for confirmation first.
		builder.setMessage(R.string.exit_now);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// RESULT_EXIT is returned to the activity that started this one, just before
				// closing.
				setResult(Constant.RESULT_EXIT);
				finish();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	}
	    
	@Override
	protected void onResume()
	{
		super.onResume();
	}
}
