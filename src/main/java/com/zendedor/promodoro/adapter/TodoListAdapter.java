/*
 * Lists the current student's activities for one chosen day, keeping the day and the row list in
 * static fields that every instance and the static helpers share. setTodayDate stores the day and
 * loads the rows, joined through subcategory and category for ordering. The count helpers query
 * the database for that same day and student. The adapter shows a single placeholder row when the
 * list is empty, and draws a state button, a category icon and tomato markers for each row. It
 * also reorders rows in memory on drag, toggles the status sort, and removes not-started rows on
 * swipe when the day is today. Taps on the state button go to a listener and lock the button for
 * three seconds.
 */
package com.zendedor.promodoro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.Helper.DateHelper;
import com.zendedor.promodoro.Helper.ItemTouchHelperAdapter;
import com.zendedor.promodoro.R;
import com.zendedor.promodoro.RestAPI.RestDeleteTask;
import com.zendedor.promodoro.activity.MainActivity;
import com.zendedor.promodoro.model.ActivityCategory;
import com.zendedor.promodoro.model.StudentHasActivity;
import com.zendedor.promodoro.model.TodoActivity;
import com.zendedor.promodoro.model.Tomato;
import com.zendedor.promodoro.util.NetworkUtil;

import java.util.List;

public class TodoListAdapter extends RecyclerView.Adapter<TodoListAdapter.ViewHolder> implements ItemTouchHelperAdapter {

    /**
     * Static, so a new adapter or any setTodayDate call replaces the day and list for all code
     * that reads them.
     */
    static String todayDate;
    static List<StudentHasActivity> studentHasActivityList = null;
    OnItemActionListener onItemActionListener;
    boolean isEmptyActivity = false;
    Context mContext;
    /**
     * Holds the order the next changeSortOrder call applies. It starts ascending.
     */
    private int nextSortOrder = Constant.SORT_TODO_LIST_BY_STATUS_ASC;
    public interface OnItemActionListener{
        void onItemClick(View view,int position);
        void OnItemDelete(StudentHasActivity studentHasActivity);
    }
    public TodoListAdapter(Context context,String todayDate) {

        mContext = context;
        setTodayDate(todayDate);

    }

    public static String getTodayDate() {
        return todayDate;
    }

    public static void setTodayDate(String todayDate) {
        TodoListAdapter.todayDate = todayDate;
        String studentId = "-1";
        if (MainActivity.currentStudent!=null){
            studentId = String.valueOf(MainActivity.currentStudent.getId());
        }
        String sql = "Select a.* from student_has_activity as a,todo_activity as b,activity_sub_category as c,activity_category as d where a.todo_activity = b.id and b.activity_sub_category = c.id and c.activity_category = d.id and today_date = ? and a.status != ? " +
                " and student = ?  order by a.status asc,d.sort_order,c.sort_order";
        // The arguments fill the placeholders in order: day, excluded status, student. Rows come
        // ordered by status, then category sort_order, then subcategory sort_order.
        studentHasActivityList = StudentHasActivity.findWithQuery(StudentHasActivity.class, sql, todayDate, Integer.toString(Constant.TASK_DELETED),studentId );

    }

    /**
     * Checks the database, not the in-memory list. The list only has to be non-null, meaning a day
     * was loaded. It reads MainActivity.currentStudent without a null check, so it needs a current
     * student once a day is loaded. It returns true when at least one non-deleted row for this
     * activity, day and student exists.
     */
    public static boolean isActivityInList(long todoActivityId){
        boolean result = false;
        if (studentHasActivityList != null){
            List<StudentHasActivity> list = StudentHasActivity.find(StudentHasActivity.class,"today_date = ? and status != ? and todo_activity = ? and student = ?",
                    todayDate, Integer.toString(Constant.TASK_DELETED), String.valueOf(todoActivityId), String.valueOf(MainActivity.currentStudent.getId()));
            if (list.size()>0){
                result = true;
            }
        }

        return result;

    }
    /**
     * Counts non-deleted rows for the stored day straight from the database, and returns 0 when
     * there is no current student.
     */
    public static int getTotalCount(){
        int totalCount = 0;
        if (MainActivity.currentStudent!=null)
            totalCount = StudentHasActivity.find(StudentHasActivity.class,"today_date = ? and status != ? and student = ?",
                    todayDate, Integer.toString(Constant.TASK_DELETED), String.valueOf(MainActivity.currentStudent.getId())).size();
        return totalCount;
    }

    /**
     * Counts only rows with status TASK_DONE for the stored day and student.
     */
    public static int getCompletedCount(){
        int completedCount = 0;
        if (MainActivity.currentStudent!=null)
            completedCount = StudentHasActivity.find(StudentHasActivity.class,"today_date = ? and status = ? and student = ?",
                    todayDate, Integer.toString(Constant.TASK_DONE), String.valueOf(MainActivity.currentStudent.getId())).size();
        return completedCount;
    }
    public static int getInCompletedCount() {
        int incompletedCount =0;
        if (MainActivity.currentStudent != null) {
            // Subtracts the database count of done rows from the in-memory list size. For example,
            // 5 listed rows with 2 done gives 3. The list must already be loaded by setTodayDate.
            incompletedCount = studentHasActivityList.size()-StudentHasActivity.find(StudentHasActivity.class, "today_date = ? and status = ? and student = ?",
                    todayDate, Integer.toString(Constant.TASK_DONE), String.valueOf(MainActivity.currentStudent.getId())).size();
        }
        return incompletedCount;
    }
    /**
     * Alternates between status descending and ascending. The first call gives ascending. These
     * queries filter by day and student and, as setTodayDate does, leave out status 4 rows.
     */
    public void changeSortOrder(){

        // The values follow this method's where clause: day, student, then excluded status. That
        // order differs from the one in setTodayDate.
        String[] params = {todayDate,String.valueOf(MainActivity.currentStudent.getId()),Integer.toString(Constant.TASK_DELETED)};
        if (nextSortOrder == Constant.SORT_TODO_LIST_BY_STATUS_DESC){
            // The order-by argument sorts by status alone, so the category ordering from
            // setTodayDate is lost until the next reload.
            studentHasActivityList = StudentHasActivity.find(StudentHasActivity.class, "today_date = ? and student = ? and status != ?", params, null, "status DESC ", null);
            nextSortOrder = Constant.SORT_TODO_LIST_BY_STATUS_ASC;
        }else if (nextSortOrder == Constant.SORT_TODO_LIST_BY_STATUS_ASC){
            studentHasActivityList = StudentHasActivity.find(StudentHasActivity.class, "today_date = ? and student = ? and status != ?", params, null, "status ASC ", null);
            nextSortOrder = Constant.SORT_TODO_LIST_BY_STATUS_DESC;
        }
        notifyDataSetChanged();
    }
    public boolean isEmptyActivity(){
        return isEmptyActivity;
    }

    public List<StudentHasActivity> getStudentHasActivityList() {
        return studentHasActivityList;
    }

    public String getActivityIds(){
        String activityIds = "";
        for (StudentHasActivity studentHasActivity : studentHasActivityList) {
            if (activityIds.isEmpty())
                activityIds = Long.toString(studentHasActivity.getTodoActivity().getId());
            else
                activityIds += ","+studentHasActivity.getTodoActivity().getId();
        }
        return  activityIds;
    }

    /**
     * Reports 1 for an empty list so that one placeholder row is shown. It also sets
     * isEmptyActivity, which onBindViewHolder and isSwipeable read, so those rely on a prior count.
     */
    @Override
    public int getItemCount() {
        int todoListSize = studentHasActivityList.size();
        if (todoListSize==0) {
            todoListSize = 1;
            isEmptyActivity = true;
        }else{
            isEmptyActivity = false;
        }
        return todoListSize;
    }
    /**
     * Indexes the list directly, so it must not be called for the placeholder row.
     */
    public StudentHasActivity getItem(int position){
        return  studentHasActivityList.get(position);
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_todo_row, parent, false);

        return new ViewHolder(v);
    }
    public void reload(){
        // Runs the query again for the stored day. This undoes in-memory moves and any sort set by
        // changeSortOrder.
        setTodayDate(todayDate);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // isEmptyActivity comes from the last getItemCount call or swipe.
        if (!isEmptyActivity) {
            StudentHasActivity studentHasActivity = studentHasActivityList.get(position);

            TodoActivity todoActivity = studentHasActivity.getTodoActivity();
            ActivityCategory category = todoActivity.getActivitySubCategory().getActivityCategory();
            // The label reads "subcategory(category) - activity".
            holder.activityName.setText(todoActivity.getActivitySubCategory().getName() +"(" + category.getName() + ") - " + todoActivity.getName() );

            // Holders are reused, so visibility and alpha are reset here in case an earlier bind
            // hid or dimmed the button.
            holder.stateImageButton.setVisibility(View.VISIBLE);
            holder.stateImageButton.setAlpha(1.0f);
            int state = studentHasActivity.getStatus();

            // The icon is chosen by the category's remote id. Any other id leaves the image from
            // the holder's previous bind.
            switch (category.getRemoteId()) {
                case "1":
                    holder.imageViewCategory.setImageResource(R.drawable.category_school);
                    break;
                case "2":
                    holder.imageViewCategory.setImageResource(R.drawable.category_after_school);
                    break;
                case "3":
                    holder.imageViewCategory.setImageResource(R.drawable.category_hobby);
                    break;
            }

            switch (state){
                case Constant.TASK_PAUSED:
                    // In a paused row, a parent sees no state button at all.
                    if (MainActivity.isParent){
                        holder.stateImageButton.setVisibility(View.INVISIBLE);
                    }else{
                        holder.stateImageButton.setImageResource(R.drawable.task_pause);
                        holder.stateImageButton.setClickable(true);
                    }

                    holder.activityResultHolder.setVisibility(View.VISIBLE);
                    holder.activityName.setTextColor(mContext.getResources().getColor(R.color.header_text_color1));
                    holder.activityName.setPaintFlags(holder.activityName.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
                    // Markers are cleared before they are added, so a reused holder does not pile
                    // up markers from other rows.
                    holder.activityResultHolder.removeAllViews();
                    // Adds one marker for each tomato row linked to this activity.
                    List<Tomato> tomatoList = Tomato.find(Tomato.class,"student_has_activity = ?",String.valueOf(studentHasActivity.getId()));
                    for (Tomato tomato : tomatoList) {
                        ImageView tomatoImageview = new ImageView(mContext);

                        tomatoImageview.setImageResource(R.drawable.pomodoro_time_24dp);
                        holder.activityResultHolder.addView(tomatoImageview);
                    }
                    break;
                case Constant.TASK_CONTINUE:
                    holder.stateImageButton.setImageResource(R.drawable.task_continue);
                    holder.stateImageButton.setClickable(true);

                    holder.activityResultHolder.setVisibility(View.VISIBLE);
                    holder.activityName.setTextColor(mContext.getResources().getColor(R.color.header_text_color1));
                    holder.activityName.setPaintFlags(holder.activityName.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
                    holder.activityResultHolder.removeAllViews();
                    List<Tomato> pauseTomatoList = Tomato.find(Tomato.class,"student_has_activity = ?",String.valueOf(studentHasActivity.getId()));
                    for (Tomato tomato : pauseTomatoList) {
                        ImageView tomatoImageview = new ImageView(mContext);

                        tomatoImageview.setImageResource(R.drawable.pomodoro_time_24dp);
                        holder.activityResultHolder.addView(tomatoImageview);
                    }
                    break;
                case Constant.TASK_DONE:
                    holder.stateImageButton.setImageResource(R.drawable.task_done);
                    // A done task's button is not clickable.
                    holder.stateImageButton.setClickable(false);
                    holder.activityName.setTextColor(Color.RED);
                    holder.activityName.setPaintFlags(holder.activityName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                    holder.activityResultHolder.setVisibility(View.VISIBLE);
                    List<Tomato> tomatoResultList = Tomato.find(Tomato.class,"student_has_activity = ?",String.valueOf(studentHasActivity.getId()));
                    holder.activityResultHolder.removeAllViews();
                    for (Tomato tomato : tomatoResultList) {
                        long diff = DateHelper.timeElapsedInSeconds(tomato.getStartTime(), tomato.getEndTime());
                        ImageView tomatoImageview = new ImageView(mContext);
                        // A tomato shorter than 25*60 = 1500 seconds gets a half marker. For
                        // example, 1200 s shows half and 1500 s shows whole.
                        if (diff < 25*60){
                            tomatoImageview.setImageResource(R.drawable.half_tomato);
                        }else{
                            tomatoImageview.setImageResource(R.drawable.tomato);
                        }

                        holder.activityResultHolder.addView(tomatoImageview);
                    }
                    break;

                // Covers TASK_NOT_STARTED and any status without its own case. For a parent, the
                // button is dimmed to 0.5 and not clickable.
                default:
                    holder.stateImageButton.setImageResource(R.drawable.task_normal);
                    if (MainActivity.isParent) {
                        holder.stateImageButton.setAlpha(0.5f);
                        holder.stateImageButton.setClickable(false);
                    }
                    else {
                        holder.stateImageButton.setClickable(true);
                        holder.stateImageButton.setAlpha(1.0f);
                    }
                    holder.activityResultHolder.setVisibility(View.GONE);
                    holder.activityName.setTextColor(mContext.getResources().getColor(R.color.header_text_color1));
                    holder.activityName.setPaintFlags(holder.activityName.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
                    break;
            }
        } else {
            // The placeholder row shows an attention icon, hides the state button and shows the
            // add-activity prompt.
            holder.imageViewCategory.setImageResource(R.drawable.attention);
            holder.stateImageButton.setVisibility(View.INVISIBLE);
            holder.activityName.setTextColor(mContext.getResources().getColor(R.color.header_text_color1));
            holder.activityName.setPaintFlags(holder.activityName.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
            holder.activityResultHolder.setVisibility(View.GONE);
            holder.activityName.setText(R.string.add_new_activity);
        }
    }

    @Override
    public void onItemMove(int fromPos, int toPos) {

        // The move changes only the in-memory list. Nothing is saved, so reload or setTodayDate
        // brings back the query order.
        final StudentHasActivity prev = studentHasActivityList.remove(fromPos);
        studentHasActivityList.add(toPos, prev);
        notifyItemMoved(fromPos, toPos);


    }

    @Override
    public void onItemSwiped(final RecyclerView.ViewHolder viewHolder) {

        StudentHasActivity removeItem = studentHasActivityList.get(viewHolder.getAdapterPosition());
        // Only status 0 rows are removed. isSwipeable already limits swipes to those.
        if (removeItem.getStatus() == Constant.TASK_NOT_STARTED){
            studentHasActivityList.remove(viewHolder.getAdapterPosition());
            // When the last row goes, the placeholder row takes its place, so that row is changed,
            // not removed.
            if (studentHasActivityList.size() > 0)
                notifyItemRemoved(viewHolder.getAdapterPosition());
            else
                notifyItemChanged(viewHolder.getAdapterPosition());
            // The row is read again by id, so the status change goes to the stored copy.
            StudentHasActivity studentHasActivity = StudentHasActivity.findById(StudentHasActivity.class, removeItem.getId());
            // A local-only row with no remote id is deleted. Otherwise it is marked TASK_DELETED
            // and not synced, saved, and a RestDeleteTask starts when a connection is available.
            if (studentHasActivity.getRemoteId()==null){
                studentHasActivity.delete();
            }else{
                studentHasActivity.setStatus(Constant.TASK_DELETED);
                studentHasActivity.setSyncStatus(Constant.ITEM_NOT_SYNCED);
                studentHasActivity.save();

                if (NetworkUtil.checkInternetConnection(mContext)) {
                    new RestDeleteTask(mContext, studentHasActivity).execute();
                }
            }

            // Set here directly, so a bind that happens before the next getItemCount call still
            // sees the placeholder state.
            isEmptyActivity = studentHasActivityList.size()==0;
            if (onItemActionListener != null) {
                onItemActionListener.OnItemDelete(removeItem);
            }
        }

    }

    @Override
    public  boolean isSwipeable(RecyclerView.ViewHolder viewHolder){
        // The placeholder row is never swipeable.
        boolean isDeletable = false;
        if (!isEmptyActivity){
            // Only planned activities of today can be swiped away
            if (todayDate.equalsIgnoreCase(DateHelper.todayDate())) {
                StudentHasActivity item = studentHasActivityList.get(viewHolder.getAdapterPosition());
                if (item.getStatus() == Constant.TASK_NOT_STARTED)
                    isDeletable = true;
            }
        }
        return isDeletable;
    }
    public void setOnItemActionListener(OnItemActionListener onItemActionListener) {
        this.onItemActionListener = onItemActionListener;
    }

    /**
     * Only the state button gets a click listener, so taps elsewhere on the row do nothing here.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView activityName;
        public ImageButton stateImageButton;
        public ImageView imageViewCategory;
        public LinearLayout activityHolder;
        public LinearLayout activityResultHolder;

        public ViewHolder(final View itemView) {
            super(itemView);
            activityHolder = (LinearLayout) itemView.findViewById(R.id.activityHolder);
            activityResultHolder = (LinearLayout) itemView.findViewById(R.id.activityResultHolder);
            activityName = (TextView) itemView.findViewById(R.id.activityName);

            stateImageButton = (ImageButton) itemView.findViewById(R.id.stateImageButton);
            stateImageButton.setOnClickListener(this);
            imageViewCategory = (ImageView) itemView.findViewById(R.id.imageViewCategory);
        }
        @Override
        public void onClick(View v) {
            // Taps count only while the shown day equals DateHelper.todayDate(), compared ignoring
            // case.
            if (todayDate.equalsIgnoreCase(DateHelper.todayDate())) {
                // Disabling the button before calling the listener blocks repeated taps.
                stateImageButton.setEnabled(false);
                if (onItemActionListener != null) {
                    onItemActionListener.onItemClick(itemView, getAdapterPosition());

                }
                // A Handler made on the click's thread turns the button back on after 3000 ms.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stateImageButton.setEnabled(true);
                    }
                }, 3000);
            }



        }

    }
}
