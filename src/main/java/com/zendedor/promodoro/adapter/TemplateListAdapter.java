/*
 * Lists every saved ActivityTemplate and shows one placeholder row when there are none. It backs
 * an ItemTouchHelperAdapter: drag moves reorder the in-memory list, and a swipe deletes the
 * template from the list and the database. isEmptyActivity is recomputed in getItemCount and then
 * read by binding, the swipe check and the row click. A click on a non-reserved template marks it
 * selected and clears the others. getSelectedTemplate then returns the first template whose flag
 * is 1.
 */
package com.zendedor.promodoro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.Helper.ItemTouchHelperAdapter;
import com.zendedor.promodoro.R;
import com.zendedor.promodoro.model.ActivityTemplate;

import java.util.List;

public class TemplateListAdapter extends RecyclerView.Adapter<TemplateListAdapter.ViewHolder> implements ItemTouchHelperAdapter{
    /**
     * Loaded once in the constructor. Moves and selection changes affect only these objects, and
     * nothing here saves them.
     */
    List<ActivityTemplate> activityTemplateList = null;
    /**
     * Set only in getItemCount. The other readers rely on RecyclerView having called getItemCount
     * since the list last changed.
     */
    boolean isEmptyActivity = false;
    Context mContext = null;

    public TemplateListAdapter(Context context) {
        this.mContext = context;
        activityTemplateList = ActivityTemplate.listAll(ActivityTemplate.class);
    }

    public static interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }
    OnItemClickListener mItemClickListener;
    @Override
    public int getItemCount() {
        // An empty list reports one item so the placeholder row is laid out. With three templates
        // the count is 3 and the flag is false; with none the count is 1 and the flag is true.
        int size = activityTemplateList.size();
        if(size==0) {
            size = 1; //fill in default empty item
            isEmptyActivity = true;
        }else
            isEmptyActivity = false;
        return size;
    }
    /**
     * Does not account for the placeholder. With an empty list, any position throws
     * IndexOutOfBoundsException.
     */
    public ActivityTemplate  getItem(int position)
    {
        return activityTemplateList.get(position);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Moving from 0 to 2 in [A, B, C] removes A to give [B, C], then inserts it at index 2 to
        // give [B, C, A]. This matches what notifyItemMoved tells the view.
        ActivityTemplate prev = activityTemplateList.remove(fromPosition);
        activityTemplateList.add(toPosition, prev);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemSwiped(RecyclerView.ViewHolder viewHolder) {
        // Swiping removes the template from the list and deletes it from the database. When the
        // last one goes, the placeholder row takes its place, so that row is changed, not removed.
        ActivityTemplate removeItem = activityTemplateList.remove(viewHolder.getAdapterPosition());
        // The database delete happens immediately, with no confirmation step in this method.
        removeItem.delete();
        if (activityTemplateList.size() > 0)
            notifyItemRemoved(viewHolder.getAdapterPosition());
        else
            notifyItemChanged(viewHolder.getAdapterPosition());
    }

    @Override
    public boolean isSwipeable(RecyclerView.ViewHolder viewHolder) {
        // The placeholder row cannot be swiped, because it has no template to delete.
        return !isEmptyActivity;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_load_template_row, parent, false);
        return new ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if(!isEmptyActivity) {  //prevent empty item show up
            final ActivityTemplate activityTemplate = activityTemplateList.get(position);
            holder.templateName.setText(activityTemplate.getName());
            holder.templateDescription.setText(activityTemplate.getDescription());
            // A flag of 0 shows an empty radio button and any other value shows a checked one.
            // getSelectedTemplate counts only a value of exactly 1.
            if(activityTemplate.getIsSelected()==0)
            holder.imageViewTemplateSelected.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
            else
                holder.imageViewTemplateSelected.setImageResource(R.drawable.ic_radio_button_checked_black_24dp);
        }
    }
    //get the seleted template
    public ActivityTemplate getSelectedTemplate()
    {
        ActivityTemplate selectedActivityTemplate = null;
        for(ActivityTemplate activityTemplate: activityTemplateList)
        {
            if((1==activityTemplate.getIsSelected()))
            {
                selectedActivityTemplate = activityTemplate;
                break;
            }
        }
        return selectedActivityTemplate;
    }
    public void setOnItemClickListener(final OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public LinearLayout placeNameHolder = null;
        public LinearLayout templateHolder = null;
        public TextView templateName = null;
        public TextView templateDescription = null;
        public ImageView imageViewTemplateSelected = null;
        public ViewHolder(View itemView) {
            super(itemView);
            templateHolder = (LinearLayout)itemView.findViewById(R.id.templateHolder);
            // Only the templateHolder container handles clicks. mItemClickListener is never called
            // from this holder.
            templateHolder.setOnClickListener(this );
            templateName = (TextView) itemView.findViewById(R.id.textViewTemplateName);
            templateDescription = (TextView) itemView.findViewById(R.id.textViewTemplateDescription);
            imageViewTemplateSelected = (ImageView) itemView.findViewById(R.id.imageViewTemplateSelected);
        }
        @Override
        public void onClick(View view) {
            if(isEmptyActivity)
                return; // the placeholder row has no template
            ActivityTemplate activityTemplate = activityTemplateList.get(getAdapterPosition());

            // Reserved templates cannot be picked by clicking.
            if(activityTemplate.getIsReserved()==Constant.IS_RESERVED_ITEM_FALSE) {
                activityTemplate.setIsSelected(1);
                for(ActivityTemplate otherTemplate: activityTemplateList)
                {
                    // Clears every other template whose flag is 1, so at most one stays selected.
                    // The change is kept only in memory.
                    if((1==otherTemplate.getIsSelected())&&(otherTemplate.getId() != activityTemplate.getId()))
                    {
                        otherTemplate.setIsSelected(0);
                    }
                }
                // A full refresh is used because the old selection's row can be anywhere in the
                // list.
                notifyDataSetChanged();
            }
        }
    }
}
