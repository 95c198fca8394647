/*
 * Backs an expandable list in which each group is a grade level and each child is a grade shown as
 * a radio button. The constructor loads every grade level and its grades into listGrade and marks
 * the grade equal to the current student's grade. getChildView draws each radio button from the
 * grade's own selected flag. clickOnChild moves that flag from the previous selectedGrade to the
 * clicked grade and redraws the list, and callers read the result through getSelectedGrade.
 */
package com.zendedor.promodoro.activity.profile.student;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zendedor.promodoro.R;
import com.zendedor.promodoro.activity.MainActivity;
import com.zendedor.promodoro.model.Grade;
import com.zendedor.promodoro.model.GradeLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SelectGradeAdapter extends BaseExpandableListAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<GradeLevel> gradeLevelList;
    private List<String> listDataHeader = new ArrayList<String>();
    /**
     * Grades per level, keyed by the level object; getChild and getChildrenCount find the level by
     * its position in gradeLevelList and then look it up here.
     */
    private HashMap<GradeLevel, List<Grade>> listGrade = new HashMap<GradeLevel, List<Grade>>();
    private HashMap<String, List<Boolean>> listDishSetItemDetailSelection = new HashMap<String, List<Boolean>>();

    /**
     * The grade whose selected flag is set. It is null when the student has no grade or no loaded
     * grade equals it.
     */
    private Grade selectedGrade = null;

    /**
     * Reads the static MainActivity.currentStudent, so that field must be set first. Within each
     * level the search stops at the first grade equal to the student's grade, but every level is
     * searched, and the last match becomes selectedGrade.
     */
    public SelectGradeAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
        gradeLevelList = GradeLevel.listAll(GradeLevel.class);


        Grade studentGrade = MainActivity.currentStudent.getGrade();

        for (GradeLevel gradeLevel:gradeLevelList) {
            List<Grade> tempGradeList = gradeLevel.getAllGrades();
            if( studentGrade != null){
                Grade grade;
                for (Iterator<Grade> iterator = tempGradeList.iterator(); iterator.hasNext();) {
                    grade = iterator.next();
                    if( grade.equals(studentGrade)){
                        grade.setSelected(true);
                        selectedGrade = grade;
                        break;
                    }
                }
            }
            listGrade.put(gradeLevel, tempGradeList);
        }
    }


    @Override
    public Grade getChild(int groupPosition, int childPosition) {
        GradeLevel gradeLevel = this.gradeLevelList.get(groupPosition);
        return this.listGrade.get(gradeLevel).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        // Both branches below set the check state because a recycled convertView would otherwise
        // keep the previous row's state.
        final Grade grade = getChild(groupPosition, childPosition);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.select_grade_item, null);
        }
        final RadioButton buttonListChild = (RadioButton) convertView
                .findViewById(R.id.radioButtonGradeItem);
        if(grade.isSelected())
            buttonListChild.setChecked(true);
        else
            buttonListChild.setChecked(false);
        buttonListChild.setText(grade.getName());
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        GradeLevel gradeLevel = this.gradeLevelList.get(groupPosition);
        // A level with no list in the map counts as having no grades instead of failing.
        return this.listGrade.get(gradeLevel) != null ? this.listGrade.get(gradeLevel).size() : 0 ;
    }

    @Override
    public GradeLevel getGroup(int groupPosition) {
        return gradeLevelList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.listGrade.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GradeLevel gradeLevel = getGroup(groupPosition);
        String headerTitle = gradeLevel.getName() ;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.select_grade_level_item, null);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.textViewGradeLevelName);
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they do not stay attached to a grade when the data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * In a level with exactly one grade the click changes nothing, and clicking the grade that is
     * already selected changes nothing either. Otherwise the previous grade's flag is cleared
     * before the new one is set. Example: A is selected and B is clicked in a three-grade level,
     * so A becomes unchecked, B checked, and selectedGrade is B. The list is redrawn in every
     * case.
     */
    public void clickOnChild(int groupPosition, int childPosition) {
        int count = getChildrenCount(groupPosition);
        if( count != 1){

            Grade grade = getChild(groupPosition, childPosition);
            if( !grade.isSelected()) {
                if( selectedGrade != null) {
                    selectedGrade.setSelected(false);
                }
                grade.setSelected(true);
                selectedGrade = grade;
            }
        }
        notifyDataSetChanged();
    }

    public Grade getSelectedGrade() {
        return selectedGrade;
    }
    /**
     * Replaces only the stored reference and changes no grade's selected flag, so the radio
     * buttons keep showing the old choice, and the next clickOnChild clears the flag on this grade
     * instead.
     */
    public void setSelectedGrade(Grade selectedGrade) {
        this.selectedGrade = selectedGrade;
    }
}
