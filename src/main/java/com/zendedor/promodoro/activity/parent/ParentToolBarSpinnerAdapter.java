package com.zendedor.promodoro.activity.parent;

import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendedor.promodoro.R;
import com.zendedor.promodoro.activity.MainActivity;
import com.zendedor.promodoro.model.Student;
import com.zendedor.promodoro.util.ImageUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Backs the parent's toolbar spinner with one row per student. Two layouts are used, tagged
 * "DROPDOWN" and "NON_DROPDOWN", so a recycled view is reused only for the kind of row it was
 * built for.
 */
public class ParentToolBarSpinnerAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    /**
     *   The student objects held by the adapter: These are essentially the
     *   items in the drop down list
     */
    private List<Student> mItems = new ArrayList<>();

    /**
     * Keeps the caller's list itself rather than a copy, so clear(), addItem() and addItems()
     * change that list too. None of them call notifyDataSetChanged(), so the caller must do that
     * for the spinner to redraw.
     */
    public ParentToolBarSpinnerAdapter(LayoutInflater inflater, List<Student> mItems) {
        this.inflater = inflater;
        this.mItems = mItems;
    }

    /**
     *   Clear all the entries from the spinner
     */
    public void clear() {
        mItems.clear();
    }

    public void addItem(Student student) {
        mItems.add(student);
    }

    public void addItems(List<Student> studentList) {
        mItems.addAll(studentList);
    }


    /**
     * Return the count of the number of students in the spinner.
     * Return 1 if there are no students in the list.
     * Do this because we want to view a different layout if the
     * drop down list is empty
     */
    @Override
    public int getCount() {
        return mItems.size() == 0 ? 1 : mItems.size();
    }

    /**
     * Return a student object
     * Returns null if the list is empty.
     */
    @Override
    public Student getItem(int position) {
        // With an empty list getCount() still reports 1, so position 0 lands here and gets null
        // instead of an out-of-range error.
        return mItems.size() == 0 ? null : mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it changes when the list is reordered or cleared.
        return position;
    }

    /**
     * Custom UI for the entries in the toolbar spinner (drop down list)
     * Shows empty texts if the spinner is empty.
     * The entry of the current student gets a darker background.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        // Make sure we have a view to work with (may have been
        // given null)
        // Inflates a layout in the drop down
        if (convertView == null || !convertView.getTag().toString().equals("DROPDOWN")) {
            // The spinner can hand back a view built by getView(), so anything not tagged as a
            // dropdown row is inflated afresh.
            convertView = inflater.inflate(R.layout.parent_toolbar_spinner_item_dropdown, parent, false);
            convertView.setTag("DROPDOWN");
        }

        TextView textViewStudentNickName = (TextView) convertView.findViewById(R.id.textViewStudentNickName);
        TextView textViewPhone = (TextView) convertView.findViewById(R.id.textViewPhone);

        if (mItems.size() == 0) {       // this is the result of an empty list
            // The single placeholder row of an empty list stays blank in the drop down.
            textViewStudentNickName.setText("");
            textViewPhone.setText("");
        } else {
            // this will be one of the students, so find him in list
            if (MainActivity.currentStudent.getRemoteId().compareTo(
                    mItems.get(position).getRemoteId()) == 0)
            {
                // Needs MainActivity.currentStudent and both remote ids to be set. Both branches
                // set the background because a recycled row keeps the colour of the student it
                // showed before.
                convertView.setBackgroundResource(R.color.colorPrimaryDark);
            } else {
                convertView.setBackgroundResource(R.color.colorPrimary);
            }

            if (mItems.get(position).getNickName() == null) {
                textViewStudentNickName.setText(R.string.unset_value);
            } else {
                textViewStudentNickName.setText(mItems.get(position).getNickName());
            }
            textViewPhone.setText((mItems.get(position).getPhone()));

            CircleImageView circleImageViewStudent = (CircleImageView) convertView.findViewById(R.id.circleImageViewStudent);
            String avatar = mItems.get(position).getAvatar();

            if (avatar != null) {
                try {
                    // The avatar is Base64 text. If decoding or conversion throws, the error is
                    // only logged and the image view keeps whatever it showed before.
                    circleImageViewStudent.setImageBitmap(ImageUtil.bytesToBitmap(Base64.decode(avatar, Base64.DEFAULT)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A student without an avatar gets the default account icon, replacing any bitmap
                // left on a recycled row.
                circleImageViewStudent.setImageResource(R.drawable.ic_account_circle_white_24dp);
            }
        }

        return convertView;
    }

    /**
     * Custom UI. This is for the part that shows when the drop down list
     * is hidden.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Make sure we have a view to work with (may have been given null)
        // since Android reuses views.
        if ((convertView == null) || (!convertView.getTag().toString().equals("NON_DROPDOWN"))) {
            convertView = inflater.inflate(R.layout.parent_toolbar_spinner_item_actionbar, parent, false);
            convertView.setTag("NON_DROPDOWN");
        }

        // Reacquire the text views each time
        TextView textViewStudentNickName = (TextView) convertView.findViewById(R.id.textViewStudentNickName);
        TextView textViewPhone = (TextView) convertView.findViewById(R.id.textViewPhone);

        if (mItems.size() == 0) {   // this is the result of an empty list
            // In the collapsed spinner an empty list shows the "no student" text instead of a
            // blank row.
            textViewStudentNickName.setText(R.string.no_student);
            textViewPhone.setText("");
        } else {
            // this will be one of the students, so find him in the list
            if (mItems.get(position).getNickName() == null) {
                textViewStudentNickName.setText(R.string.unset_value);
            } else {
                textViewStudentNickName.setText(mItems.get(position).getNickName());
            }
            textViewPhone.setText((mItems.get(position).getPhone()));

            CircleImageView circleImageViewStudent = (CircleImageView) convertView.findViewById(R.id.circleImageViewStudent);
            String avatar = mItems.get(position).getAvatar();

            if (avatar != null) {
                try {
                    circleImageViewStudent.setImageBitmap(ImageUtil.bytesToBitmap(Base64.decode(avatar, Base64.DEFAULT)));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                circleImageViewStudent.setImageResource(R.drawable.ic_account_circle_white_24dp);
            }
        }

        return convertView;
    }

}
