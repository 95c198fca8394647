package com.zendedor.promodoro.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.Helper.DateHelper;
import com.zendedor.promodoro.R;
import com.zendedor.promodoro.adapter.ActivityListAdapter;
import com.zendedor.promodoro.adapter.TodoListAdapter;
import com.zendedor.promodoro.model.ActivityCategory;
import com.zendedor.promodoro.model.ActivitySubCategory;
import com.zendedor.promodoro.model.StudentHasActivity;
import com.zendedor.promodoro.model.TimeLine;
import com.zendedor.promodoro.model.TodoActivity;

import org.json.JSONObject;

import java.util.List;

/**
 * The add-task screen: lists the activity catalogue by category and sub category, each sub
 * category with its own ActivityListAdapter. The checked activities become tasks of the day the
 * to-do list shows (today) when Confirm is pressed.
 */
public class ActivityActivity extends AppCompatActivity {
    private static String TAG = ActivityActivity.class.getSimpleName();

    /**
     * Kept so the confirmation dialog inside the adapter callback can be built on this activity.
     */
    private Context context;
    private LinearLayout activityCategoryContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.add_new_activity);
        context = this;

        // Ensures a day is set when this screen opens before the to-do list has set one, falling
        // back to today's date.
        if (TodoListAdapter.getTodayDate() == null)
            TodoListAdapter.setTodayDate(DateHelper.todayDate());
        // the selection is shared by all adapters: start this screen with none
        if (ActivityListAdapter.selectedTodoActivityList != null)
            ActivityListAdapter.selectedTodoActivityList.clear();

        activityCategoryContainer = (LinearLayout) findViewById(R.id.activityCategoryContainer);
        // Categories are ordered by their sort_order column; an empty table leaves the container
        // with only the buttons.
        List<ActivityCategory> categoryList = ActivityCategory.findWithQuery(ActivityCategory.class, "select * from activity_category order by sort_order");
        for (ActivityCategory category : categoryList) {
            TextView categoryName = new TextView(this);
            categoryName.setText(category.getName());
            categoryName.setTextSize(18);
            categoryName.setTextColor(getResources().getColor(R.color.header_text_color1));
            categoryName.setPadding(16, 16, 16, 8);
            activityCategoryContainer.addView(categoryName);

            List<ActivitySubCategory> subCategoryList = ActivitySubCategory.findWithQuery(ActivitySubCategory.class,
                    "select * from activity_sub_category where activity_category = ? order by sort_order", String.valueOf(category.getId()));
            for (ActivitySubCategory subCategory : subCategoryList) {
                // Declared final so the dialog listener below can remove items from this sub
                // category's adapter.
                final ActivityListAdapter adapter = new ActivityListAdapter(this, subCategory.getId());
                // getItemCount, called right after construction, lets an empty sub category be
                // skipped before any view is added, so no bare label is left behind.
                if (adapter.getItemCount() == 0)
                    continue;
                TextView subCategoryName = new TextView(this);
                subCategoryName.setText(subCategory.getName());
                subCategoryName.setPadding(32, 8, 16, 0);
                activityCategoryContainer.addView(subCategoryName);

                RecyclerView recyclerView = new RecyclerView(this);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                // Nested scrolling is turned off so each list moves with the outer page instead of
                // scrolling on its own.
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setPadding(32, 0, 0, 0);
                recyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(new ActivityListAdapter.OnItemClickListener() {
                    // A plain click on a row needs no handling on this screen.
                    @Override
                    public void onItemClick(View view, int position) {
                    }

                    @Override
                    public void onActionItemClick(final int position) {
                        // remove an own (not reserved) activity from the catalogue
                        new AlertDialog.Builder(context)
                                .setMessage(R.string.remove_activity_confirm)
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // position is the one captured when the action item was
                                        // clicked.
                                        adapter.removeItem(position);
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .show();
                    }
                });
                activityCategoryContainer.addView(recyclerView);
            }
        }

        Button buttonAddActivity = (Button) findViewById(R.id.buttonAddActivity);
        buttonAddActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tasks are created before the result is set, so the caller sees them when it
                // handles RESULT_OK.
                addSelectedActivities();
                setResult(RESULT_OK);
                finish();
            }
        });
        Button buttonCancelActivity = (Button) findViewById(R.id.buttonCancelActivity);
        buttonCancelActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Adds every checked activity not yet in the day's list as a new task, and logs the plan in
     * the timeline: the first tasks of a day as the initial plan, later ones as an update.
     */
    private void addSelectedActivities() {
        // With nothing selected, no task and no timeline entry are created.
        List<TodoActivity> selected = ActivityListAdapter.selectedTodoActivityList;
        if (selected == null || selected.size() == 0)
            return;
        // Read before any task is added, since adding changes the day's list; a day with no tasks
        // yet makes this batch the initial plan.
        boolean firstPlan = TodoListAdapter.getTotalCount() == 0;
        int added = 0;
        String detail = "";
        for (TodoActivity todoActivity : selected) {
            // Activities already planned for the day are skipped, so picking one again creates no
            // duplicate.
            if (TodoListAdapter.isActivityInList(todoActivity.getId()))
                continue;
            StudentHasActivity.newInstance(todoActivity);
            ActivitySubCategory activitySubCategory = todoActivity.getActivitySubCategory();
            // Builds a comma-separated summary; e.g. two picks give
            // "Cat(Sub-Act),Cat2(Sub2-Act2)", with the first entry getting no leading comma.
            detail += (detail.isEmpty() ? "" : ",") + activitySubCategory.getActivityCategory().getName()
                    + "(" + activitySubCategory.getName() + "-" + todoActivity.getName() + ")";
            added++;
        }
        // Cleared even when nothing was added, so the shared selection does not carry over to the
        // next visit.
        selected.clear();
        // If every pick was already planned, no timeline entry is written.
        if (added == 0)
            return;
        try {
            JSONObject jsonObject = new JSONObject();
            // Counts only the newly added tasks, as a string; e.g. three picks with one already
            // planned give "2".
            jsonObject.put("taskTotal", String.valueOf(added));
            jsonObject.put("planType", getResources().getString(firstPlan ? R.string.initial_plan_actvity : R.string.update_plan_actvity));
            jsonObject.put("taskDetail", detail);
            TimeLine.newInstance(this, firstPlan ? Constant.TIMELINE_INITIAL_PLAN_ACTIVITY : Constant.TIMELINE_UPDATE_PLAN_ACTIVITY, null, jsonObject.toString());
        } catch (Exception e) {
            // A failure here loses only the timeline entry; the tasks from the loop above were
            // already created.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up leaves without setting a result, just as Cancel does.
        finish();
        return true;
    }
}
