/*
 * Backs a list of check boxes with every School record loaded through School.listAll, and keeps at
 * most one of them as the selected school. getView binds each row's check box to its school,
 * stores the row position in the tag and attaches one shared click listener. The listener reads
 * that position, updates selectedSchool and the schools' selected flags, then asks the list to
 * redraw so every row works out its checked state again. reload fetches the records again, while
 * setSelectedSchool changes the choice without redrawing.
 */
package com.zendedor.promodoro.activity.profile.student;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.zendedor.promodoro.R;
import com.zendedor.promodoro.model.School;

import java.util.List;

public class StudentSchoolAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	List<School> schoolList;
	School selectedSchool;

	StudentCityInterface studentCityInterface;

	public StudentSchoolAdapter(LayoutInflater inflater) {
		this.inflater = inflater;
		schoolList = School.listAll(School.class);		
	}
	
	public School getSelectedSchool() {
		return selectedSchool;
	}
	
	public void reload() {
		this.schoolList = School.listAll(School.class);	
		this.notifyDataSetChanged();
	}
	
	public void setSelectedSchool(School selectedSchool) {
		this.selectedSchool = selectedSchool;
	}
	
	public void setStudentCityInterface(
			StudentCityInterface studentCityInterface) {
		this.studentCityInterface = studentCityInterface;
	}

	@Override
	public int getCount() {
		return schoolList.size();
	}

	@Override
	public School getItem(int i) {
		return schoolList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return schoolList.get(i).getId();
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		if (view == null) {
			// Inflated without a parent; recycled rows skip this and are bound again below.
			view = inflater.inflate(R.layout.activity_student_school_item, null);
		}
		CheckBox checkBoxSchool = (CheckBox) view.findViewById(R.id.checkBoxSchoolItem);

		School school = schoolList.get(i);
		checkBoxSchool.setText(school.getName());
		checkBoxSchool.setTag(i);			
		checkBoxSchool.setOnClickListener(checkBoxClickedListener);
		
		// The checked state is set on every bind, because a recycled check box keeps the state of
		// the row it last showed. Schools match by remote id, not by object identity.
		if (selectedSchool!=null && selectedSchool.getRemoteId().compareTo(schoolList.get(i).getRemoteId())==0) {
			checkBoxSchool.setChecked(true);
		} else {
			checkBoxSchool.setChecked(false);
		}
		return view;
	}

	private View.OnClickListener checkBoxClickedListener = new View.OnClickListener() {
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			School school = schoolList.get(position);
			// Clicking the selected school clears the choice. Clicking another school moves the
			// choice there, first unflagging the previous school.
			if (selectedSchool != null && selectedSchool.getRemoteId().compareTo(school.getRemoteId()) == 0) {
				selectedSchool = null;
				school.setSelected(false);
			} else {
				if (selectedSchool != null) {
					selectedSchool.setSelected(false);
				}
				school.setSelected(true);
				selectedSchool = school;
			}
			notifyDataSetChanged();
		}
	};
}
