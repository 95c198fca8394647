/*
 * Lists every stored student as a row with phone, nickname, gold, points and avatar for a
 * RecyclerView. The constructor loads all rows of the student table into studentList, and reload
 * repeats that query and redraws, so the shown list only changes when reload is called. A row
 * click passes the row view and its adapter position to the OnItemActionListener, if one is set;
 * with none set, clicks do nothing. The ItemTouchHelperAdapter hooks exist, but moving and swiping
 * change nothing and isSwipeable reports false for every row.
 */
package com.zendedor.promodoro.reward;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendedor.promodoro.Helper.ItemTouchHelperAdapter;
import com.zendedor.promodoro.R;
import com.zendedor.promodoro.model.RewardPlan;
import com.zendedor.promodoro.model.Student;
import com.zendedor.promodoro.util.ImageUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class StudentPointAdapter extends RecyclerView.Adapter<StudentPointAdapter.ViewHolder> implements ItemTouchHelperAdapter {

    private static String TAG = StudentPointAdapter.class.getSimpleName();
    /**
     * Holds the result of the last query. getItem, getItemCount and onBindViewHolder all index
     * into this same list, so after it is replaced the RecyclerView has to be told, as reload
     * does.
     */
    private List<Student> studentList;
    Resources res;
    private Context context;

    OnItemActionListener onItemActionListener;

    /**
     * Resources are cached so each bind can look up the unit strings. The list is queried here, so
     * the adapter already has data when it is attached.
     */
    public StudentPointAdapter(Context context) {
        Log.d(TAG, "enter constructor");
        this.context = context;
        res = context.getResources();
        initList();
    }

    public Student getItem(int position) {
        return studentList.get(position);
    }

    public void initList() {
        Log.d(TAG, "init student list");
        // A raw query for every column of every student, with no filter or ordering clause, so row
        // order is whatever the database returns.
        studentList = Student.findWithQuery(Student.class, "select * from student");
    }

    public void reload() {
        initList();
        // Without this, the RecyclerView would keep drawing the old rows against the new list
        // size.
        notifyDataSetChanged();
    }

    public int getItemCount() {
        return studentList.size();
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_student_point_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Student student = studentList.get(position);
        holder.textViewPhoneNumber.setText(student.getPhone());
        holder.textViewNickName.setText(student.getNickName());
        // Gold and points are shown with a unit string after a space; for example, 12 gold becomes
        // "12 " followed by the gold_unit text.
        holder.textViewGold.setText(String.valueOf(student.getGold()) + " " + res.getString(R.string.gold_unit));
        holder.textViewPoint.setText(String.valueOf(student.getPoint() + " " + res.getString(R.string.point_unit)));

        // The avatar is stored as Base64 text and decoded to a bitmap. A null avatar shows the
        // row layout's default icon, so a recycled row doesn't keep another student's avatar.
        String avatar = student.getAvatar();
        if(avatar != null) {
            byte[] avatarBytes = Base64.decode(avatar, Base64.DEFAULT);
            holder.circleImageViewAvatar.setImageBitmap(ImageUtil.bytesToBitmap(avatarBytes));
        } else {
            holder.circleImageViewAvatar.setImageResource(R.drawable.ic_account_circle_white_24dp);
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView textViewNickName, textViewPhoneNumber, textViewGold, textViewPoint;
        public CircleImageView circleImageViewAvatar;

        public ViewHolder(View itemView) {
            super(itemView);
            textViewNickName = (TextView) itemView.findViewById(R.id.textViewNickName);
            textViewPhoneNumber = (TextView) itemView.findViewById(R.id.textViewPhoneNumber);
            textViewGold = (TextView) itemView.findViewById(R.id.textViewGold);
            textViewPoint = (TextView) itemView.findViewById(R.id.textViewPoint);
            circleImageViewAvatar = (CircleImageView) itemView.findViewById(R.id.circleImageViewAvatar);
            // The whole row is the click target. The position is read at click time, so it follows
            // the row's current place in the list.
            itemView.setOnClickListener(this);
        }

        public void onClick(View v) {
            if (onItemActionListener != null) {
                onItemActionListener.onItemClick(itemView, getAdapterPosition());
            }

        }
    }


    public void onItemMove(int fromPosition, int toPosition) {

    }

    @Override
    public void onItemSwiped(RecyclerView.ViewHolder viewHolder) {

    }

    /**
     * Every row reports non-swipeable, and onItemMove and onItemSwiped are empty.
     */
    public boolean isSwipeable(RecyclerView.ViewHolder viewHolder) {
        return false;
    }

    public void setOnItemActionListener(OnItemActionListener onItemActionListener) {
        this.onItemActionListener = onItemActionListener;
    }

    public interface OnItemActionListener {
        void onItemClick(View view, int position);

        void OnItemDelete(RewardPlan item);
    }

}
