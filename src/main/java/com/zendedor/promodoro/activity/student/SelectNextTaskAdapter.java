/*
 * Lists the current student's not-started or paused tasks for a date as single-choice radio rows
 * and tracks which one is picked. The constructor loads today's list. On the first draw, getView
 * checks the first loaded row as the default choice. After that, a click moves the choice by
 * position and redraws the list so only one radio stays checked.
 */
package com.zendedor.promodoro.activity.student;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.Helper.DateHelper;
import com.zendedor.promodoro.R;
import com.zendedor.promodoro.activity.MainActivity;
import com.zendedor.promodoro.model.ActivityCategory;
import com.zendedor.promodoro.model.StudentHasActivity;
import com.zendedor.promodoro.model.TodoActivity;

import java.util.List;

public class SelectNextTaskAdapter extends BaseAdapter 
	implements android.view.View.OnClickListener{
	private LayoutInflater inflater;
	List<StudentHasActivity> studentHasActivityList;
	/**
	 * Position of the checked row. It stays -1 until the default row has been drawn or a row has
	 * been clicked.
	 */
	private int currentSelectedTaskPos = -1;
	/**
	 * First loaded row, read by getView only to find the default checked row.
	 */
	private StudentHasActivity currentStudentHasActivity;
	public SelectNextTaskAdapter(LayoutInflater inflater)
	{
		this.inflater = inflater;
		setTodayDate(DateHelper.todayDate());
	}
	
	public void setTodayDate(String todayDate)
	{
		// With no current student, the query matches rows whose student column is -1.
		String id = "-1";
		if( MainActivity.currentStudent!=null)
			id =String.valueOf(MainActivity.currentStudent.getId());
		// Rows are sorted by status ascending, so the default choice is a row with the lower of
		// the two status values.
		studentHasActivityList = StudentHasActivity.find(StudentHasActivity.class,
				"today_date = ?  and (status = ? or status = ?) and student = ?",new String[]{todayDate,Integer.toString(Constant.TASK_NOT_STARTED),Integer.toString(Constant.TASK_PAUSED),id},null,"status ASC ",null); 
		if(!studentHasActivityList.isEmpty())
			currentStudentHasActivity = studentHasActivityList.get(0);
		
	}
	/**
	 * Call this only after the list has been drawn, since -1 is not a valid index.
	 */
	public StudentHasActivity getCurrentSelectItem()
	{
		return getItem(currentSelectedTaskPos);
	}
	@Override
	public int getCount() {
		return studentHasActivityList.size();
	}

	@Override
	public StudentHasActivity getItem(int i) {
		return studentHasActivityList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return studentHasActivityList.get(i).getId();
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		RadioButton radioButtonNextTaskItem;
		
		if(view == null)
		{
			view = inflater.inflate(R.layout.select_next_task_item, null);
		}
		radioButtonNextTaskItem = (RadioButton)(view.findViewById(R.id.radioButtonNextTaskItem));
		// The tag carries the row position that onClick reads back. It is set on every bind
		// because a recycled view may have held another row.
		radioButtonNextTaskItem.setTag(Integer.valueOf(i));
		radioButtonNextTaskItem.setOnClickListener(this);
		StudentHasActivity studentHasActivity = studentHasActivityList.get(i);
		
		// While nothing is chosen yet, check the row whose id matches the default item and record
		// its position.
		if(currentSelectedTaskPos == -1)
		{
			if(currentStudentHasActivity.getId().equals(studentHasActivity.getId()))
			{
				currentSelectedTaskPos = i;
				radioButtonNextTaskItem.setChecked(true);
			}else
			{
				radioButtonNextTaskItem.setChecked(false);
			}
		}else
		{
		if( currentSelectedTaskPos == i)
			radioButtonNextTaskItem.setChecked(true);
		else
			radioButtonNextTaskItem.setChecked(false);
		}
		
		TodoActivity todoActivity = studentHasActivity.getTodoActivity();
		ActivityCategory activityCategory = todoActivity.getActivitySubCategory().getActivityCategory();
		// Label reads sub-category(category) - activity, for example A(B) - C.
		radioButtonNextTaskItem.setText(todoActivity.getActivitySubCategory().getName()+"("+activityCategory.getName()+") - " +todoActivity.getName());
		return view;
	}

	@Override
	public void onClick(View view)  {
		Integer tag = (Integer)view.getTag();
		currentSelectedTaskPos = tag.intValue();
		// Redraws every row, which clears the radio that was checked before.
		notifyDataSetChanged();
	}

}
