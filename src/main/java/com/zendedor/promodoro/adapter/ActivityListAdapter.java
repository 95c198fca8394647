package com.zendedor.promodoro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.R;
import com.zendedor.promodoro.RestAPI.RestSyncActivityData;
import com.zendedor.promodoro.model.TodoActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityListAdapter extends RecyclerView.Adapter<ActivityListAdapter.ViewHolder> {
    /**
     * Rows currently shown. It is replaced wholesale by reload, so positions are valid only until
     * the next reload.
     */
    List<TodoActivity> todoActivityList = null;
    boolean isEmptyActivity = false;
    Context context = null;
    /**
     * Static, and the constructor only creates it when it is null. Ticks made in one adapter
     * therefore stay visible to adapters built later for any subcategory, until other code clears
     * the list.
     */
    public static List<TodoActivity> selectedTodoActivityList = null;
    /**
     * Filter for the constructor query and for reload. The -1 default is always overwritten by the
     * constructor.
     */
    long activitySubCategoryId = -1;
    /**
     * Returns the shared static list itself, so changes the caller makes affect every adapter.
     */
    public List<TodoActivity> getSelectedTodoActivityList( )
    {
        return selectedTodoActivityList;
    }
    public ActivityListAdapter(Context context, long activitySubCategoryId) {
        this.context = context;
        this.activitySubCategoryId = activitySubCategoryId;
        // Sugar-style query parameters are passed as strings. The filter keeps only rows in the
        // normal state and in this adapter's subcategory.
        todoActivityList = TodoActivity.findWithQuery(TodoActivity.class, "Select * from todo_activity where state = ? and activity_sub_category = ?",  Integer.toString(Constant.ITEM_STATE_NORMAL),Long.toString(activitySubCategoryId));
        // The list is allocated only on first use, so earlier selections survive a new adapter.
        if(selectedTodoActivityList==null) {
            selectedTodoActivityList = new ArrayList<>();
        }
    }
    /**
     * Set through setOnItemClickListener. While it is null, row and icon clicks do nothing.
     */
    OnItemClickListener mItemClickListener;
    @Override
    public int getItemCount() {
        return todoActivityList.size();
    }
    private boolean  isActivitySelected(long activityId)
    {
        boolean selected = false;
        for(TodoActivity todoActivity : selectedTodoActivityList)
        {
            if(todoActivity.getId()==activityId)
            {
                selected = true;
                break;
            }
        }
        return selected;
    }
    /**
     * Removes at most the first entry with a matching id. The break right after the removal keeps
     * the for-each loop from going on over a changed list, which would throw
     * ConcurrentModificationException.
     */
    private void  removeSelectedActivityById(long activityId)
    {
        for(TodoActivity todoActivity : selectedTodoActivityList)
        {
            if(todoActivity.getId()==activityId)
            {
                selectedTodoActivityList.remove(todoActivity);
                break;
            }
        }
    }
    /**
     * The state change is saved before reload, because reload re-reads the list from the database
     * and only state 0 rows come back; the sync request then sends the updated activity. A removed
     * activity also leaves the shared selection, so it can't be added afterwards.
     */
    public void removeItem(int position) {
        TodoActivity todoActivity = todoActivityList.get(position);
        // The local removal is overwritten by reload a few lines later. The state save below is
        // what keeps the row out of the reloaded list.
        todoActivityList.remove(position);
        removeSelectedActivityById(todoActivity.getId());
        todoActivity.setState(Constant.ITEM_STATE_DELETED);
        todoActivity.save();
        reload();
        new RestSyncActivityData(context, null, todoActivity).execute();
    }

    public void reload()
    {
        // Must stay the same query as the constructor's, or rows would differ between first load
        // and refresh.
        todoActivityList = TodoActivity.findWithQuery(TodoActivity.class, "Select * from todo_activity where state = ? and activity_sub_category = ?",  Integer.toString(Constant.ITEM_STATE_NORMAL),Long.toString(activitySubCategoryId));
        notifyDataSetChanged();
    }
    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_activity_list_row, parent, false);
        return new ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if(!isEmptyActivity) {  //prevent empty item show up
            final TodoActivity todoActivity = todoActivityList.get(position);
            holder.activityName.setText(todoActivity.getName());
            // The icon shows whether the row can be deleted. The icon click handler in ViewHolder
            // applies the same reserved test, so locked rows never reach onActionItemClick.
            if (todoActivity.getIsReserved()==Constant.IS_RESERVED_ITEM_FALSE) {
                holder.activityStateImage.setImageResource(R.drawable.ic_delete);
            } else {
                holder.activityStateImage.setImageResource(R.drawable.ic_lock);
            }
            // An activity already in the to-do list takes precedence over the selection. It is
            // shown ticked, disabled and half transparent, whether or not it is selected here.
            boolean activityAdded = TodoListAdapter.isActivityInList(todoActivity.getId());
            if(activityAdded)
            {
                holder.activityName.setChecked(true);
                holder.activityName.setEnabled(false);
                holder.activityName.setAlpha(0.5f);
            } else
            {
                // Checked is set in both branches because holders are recycled. A holder that
                // showed a ticked row would otherwise keep its tick.
                if(isActivitySelected(todoActivity.getId()))
                {
                    holder.activityName.setChecked(true);
                } else
                {
                    holder.activityName.setChecked(false);
                }
                // Enabled and alpha are restored because a recycled holder may come from a row
                // that was disabled above.
                holder.activityName.setEnabled(true);
                holder.activityName.setAlpha(1.0f);
            }
        }
    }
    public void setOnItemClickListener(final OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public LinearLayout activityHolder = null;
        public ImageView  activityStateImage = null;
        public CheckBox activityName = null;
        public ViewHolder(View itemView) {
            super(itemView);
            activityHolder = (LinearLayout)itemView.findViewById(R.id.activityHolder);
            // A click on the row container goes to onItemClick. The checkbox and the icon get
            // their own listeners below.
            activityHolder.setOnClickListener(this );
            activityName = (CheckBox) itemView.findViewById(R.id.activityName);
            activityName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it follows moves made after binding.
                    TodoActivity todoActivity = todoActivityList.get(getAdapterPosition());
                    // The CheckBox has already flipped its own checked state. This toggle keeps
                    // list membership in step with it, adding on the first click and removing on
                    // the next.
                    if(ActivityListAdapter.this.isActivitySelected(todoActivity.getId()))
                    {
                        removeSelectedActivityById(todoActivity.getId());
                    } else
                    {
                        selectedTodoActivityList.add(todoActivity);
                    }
                }
            });
            activityStateImage = (ImageView) itemView.findViewById(R.id.activityStateImage);
            activityStateImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                TodoActivity todoActivity = todoActivityList.get(getAdapterPosition());
                // Reserved rows ignore icon clicks, matching the lock icon shown in
                // onBindViewHolder.
                if(todoActivity.getIsReserved()==Constant.IS_RESERVED_ITEM_FALSE && mItemClickListener != null) {
                    mItemClickListener.onActionItemClick(getAdapterPosition());
                }
                }
            });

        }
        @Override
        public void onClick(View view) {
            if(mItemClickListener != null) {
                mItemClickListener.onItemClick(itemView, getAdapterPosition());
            }
        }
    }
    /**
     * onItemClick is fired by the row container, and onActionItemClick by the state icon of
     * non-reserved rows.
     */
    public static interface OnItemClickListener {
        public void onItemClick(View view, int position);
        public void onActionItemClick(int position);
    }
}
