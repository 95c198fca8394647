/*
 * Supplies the rows of the student-picker dialog as a single-choice radio list over all Student
 * records, which are loaded once at construction. One int position holds the choice. It starts at
 * -1, getView sets it to the row matching MainActivity.currentStudent's id the first time that row
 * is drawn, and each radio tap overwrites it through onClick and redraws the list so only that row
 * stays checked. getCurrentSelectItem reads this position back for the dialog's OK button.
 */
package com.zendedor.promodoro.activity.parent;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.zendedor.promodoro.R;
import com.zendedor.promodoro.activity.MainActivity;
import com.zendedor.promodoro.model.Student;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class SelectStudentAdapter extends BaseAdapter implements View.OnClickListener {

    private LayoutInflater inflater;
    List<Student> studentList;
    /**
     * A value of -1 means no row is chosen yet; any other value is an index into studentList.
     */
    private int currentSelectedStudentPos = -1;

    public SelectStudentAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
        // The list is read only here, so records added later appear only in a newly built adapter.
        studentList = Student.listAll(Student.class);
    }

    public Student getCurrentSelectItem() {
        // Nothing tapped and the current student's row not matched: the current student stays.
        return currentSelectedStudentPos == -1 ? MainActivity.currentStudent : getItem(currentSelectedStudentPos);
    }

    @Override
    public int getCount() {
        return studentList.size();
    }

    @Override
    public Student getItem(int i) {
        return studentList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the record's own id rather than its position.
        return studentList.get(i).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        if (view == null) {
            view = inflater.inflate(R.layout.select_student_item, null);
        }

        RadioButton radioButtonStudentItem = (RadioButton) view.findViewById(R.id.radioButtonStudentItem);
        // The row index goes in the tag so the one shared onClick can tell which row was tapped;
        // it is set on every bind because a recycled view keeps its old tag.
        radioButtonStudentItem.setTag(i);
        radioButtonStudentItem.setOnClickListener(this);

        Student student = studentList.get(i);

        // until a student is picked, preselect the current student
        if (currentSelectedStudentPos == -1) {
            // For example, if the current student's id matches row 2, the first bind of row 2 sets
            // the position to 2; from then on the else branch decides the check for every row.
            if (MainActivity.currentStudent.getId().equals(student.getId())) {
                currentSelectedStudentPos = i;
                radioButtonStudentItem.setChecked(true);
            } else {
                radioButtonStudentItem.setChecked(false);
            }
        } else {
            if (currentSelectedStudentPos == i) {
                radioButtonStudentItem.setChecked(true);
            } else {
                // The radio is unchecked explicitly because a recycled row view keeps its previous
                // checked state.
                radioButtonStudentItem.setChecked(false);
            }
        }



        // When there is no nickname, the phone number is used as the label.
        if (student.getNickName() == null) {
            radioButtonStudentItem.setText(student.getPhone());
        } else {
            radioButtonStudentItem.setText(student.getNickName());
        }

        CircleImageView circleImageViewStudent = (CircleImageView) view.findViewById(R.id.circleImageViewStudent);

        return view;
    }

    @Override
    public void onClick(View view) {
        // notifyDataSetChanged rebinds the visible rows, which clears the radio that was checked
        // before.
        currentSelectedStudentPos = (int) view.getTag();
        notifyDataSetChanged();
    }
}
