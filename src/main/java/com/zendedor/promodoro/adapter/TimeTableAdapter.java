/*
 * Shows the current student's timetable rows from the local database in a RecyclerView and handles
 * the drag-and-swipe callbacks of ItemTouchHelperAdapter. The constructor fills the list through
 * initList, and reload runs the same query again and redraws. A swipe takes a row out of the list.
 * The stored row is then either deleted outright or kept as deleted and unsynced, depending on
 * whether it has a remote id, and the listener is told. saveAll saves each row flagged as not
 * synced and starts a RestSyncTimeTableData task for it.
 */
package com.zendedor.promodoro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.Helper.ItemTouchHelperAdapter;
import com.zendedor.promodoro.R;
import com.zendedor.promodoro.RestAPI.RestSyncTimeTableData;
import com.zendedor.promodoro.activity.MainActivity;
import com.zendedor.promodoro.model.TimeTable;
import com.zendedor.promodoro.util.NetworkUtil;

import java.util.List;

public class TimeTableAdapter extends RecyclerView.Adapter<TimeTableAdapter.ViewHolder> implements ItemTouchHelperAdapter {

    /**
     * Its order is the adapter's position order. initList replaces the whole list rather than
     * changing it in place.
     */
    private List<TimeTable> timeTableList;
    /**
     * The listener is optional. Each use checks it for null first.
     */
    OnItemActionListener onItemActionListener;
    private Context context;

    public interface OnItemActionListener{
        void onItemClick(View view,int position);
        void OnItemDelete(TimeTable timeTable);
    }
    public TimeTableAdapter(final Context context) {

        this.context = context;
        initList();
    }
    public TimeTable getItem(int position){
        return  timeTableList.get(position);
    }
    /**
     * Only rows whose sync status is ITEM_NOT_SYNCED are saved and sent. This method does not
     * change the sync status itself.
     */
    public void saveAll(){
        for (TimeTable timetable : timeTableList) {
            if (timetable.getSyncStatus()==Constant.ITEM_NOT_SYNCED){
                timetable.save();
                new RestSyncTimeTableData(context, null, timetable).execute();
            }

        }
    }
    /**
     * With no current student the query runs with "-1", so it returns rows only if one stores that
     * student value. Only state 0 rows are listed, so rows marked deleted (state 1) stay out. Rows
     * come sorted by time_line.
     */
    public void initList(){
        String studentId = "-1";
        if (MainActivity.currentStudent!=null){
            studentId = String.valueOf(MainActivity.currentStudent.getId());
        }
        String sql = "select * from time_table where student = ? and state = ? order by time_line ";
        // The arguments fill the placeholders in order: student id first, then the state value.
        timeTableList = TimeTable.findWithQuery(TimeTable.class, sql, studentId, Integer.toString(Constant.ITEM_STATE_NORMAL));
    }
    /**
     * Rows marked deleted by a swipe (state 1) don't appear again after a reload.
     */
    public void reload(){
        initList();
        // A full refresh is needed because initList swaps in a new list object.
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return timeTableList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_time_table_row, parent, false);

        return new TimeTableAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Positions index the list directly. There is no placeholder row, so an empty list shows
        // nothing.
        TimeTable timeTable = timeTableList.get(position);
        holder.textViewTimeTableName.setText(timeTable.getName());
        holder.textViewTimeLine.setText(timeTable.getTimeLine());

    }
    public void setOnItemActionListener(OnItemActionListener onItemActionListener) {
        this.onItemActionListener = onItemActionListener;
    }
    @Override
    public void onItemMove(int fromPosition, int toPosition) {

    }

    @Override
    public void onItemSwiped(final RecyclerView.ViewHolder viewHolder) {
        // Only rows with isReserved 0 are removed. isSwipeable already blocks rows with 1.
        TimeTable removeItem = timeTableList.get(viewHolder.getAdapterPosition());
        if (removeItem.getIsReserved()==Constant.IS_RESERVED_ITEM_FALSE){
            // The item leaves the list before notifyItemRemoved, so getItemCount already matches
            // when the view animates.
            timeTableList.remove(viewHolder.getAdapterPosition());
            notifyItemRemoved(viewHolder.getAdapterPosition());
            // The row is read again by id, so the changes below go to the stored copy and not to
            // the list item.
            TimeTable timeTable = TimeTable.findById(TimeTable.class, removeItem.getId());
            // A null remote id means the row is only local, so it is deleted. Otherwise it stays
            // in the database with state deleted and sync status not synced, which keeps it out of
            // initList's query.
            if (timeTable.getRemoteId()==null){
                timeTable.delete();
            }else{
                timeTable.setState(Constant.ITEM_STATE_DELETED);
                timeTable.setSyncStatus(Constant.ITEM_NOT_SYNCED);
                timeTable.save();

                if (NetworkUtil.checkInternetConnection(context)) {
                }
            }
            // The listener gets the in-memory item that was removed, not the copy read back from
            // the database.
            if (onItemActionListener != null) {
                onItemActionListener.OnItemDelete(removeItem);
            }
        }

    }
    @Override
    public boolean isSwipeable(RecyclerView.ViewHolder viewHolder){
        // Any row not flagged reserved can be swiped.
        TimeTable item = timeTableList.get(viewHolder.getAdapterPosition());
        return item.getIsReserved()!=Constant.IS_RESERVED_ITEM_TRUE;
    }
    /**
     * Only the two text views are bound. The whole row view is the click target.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView textViewTimeTableName;
        public TextView textViewTimeLine;

        public ViewHolder(final View itemView) {
            super(itemView);
            textViewTimeTableName = (TextView) itemView.findViewById(R.id.textViewTimeTableName);
            textViewTimeLine = (TextView) itemView.findViewById(R.id.textViewTimeLine);

            itemView.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            if (onItemActionListener != null) {
                // Passes the row view and the holder's current adapter position.
                onItemActionListener.onItemClick(itemView, getAdapterPosition());

            }
        }

    }
}
