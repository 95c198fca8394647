/*
 * Lets a student review and edit time-table entries in a single-column list. Tapping an entry
 * opens a time chooser that changes that entry's time in memory and marks it unsynced. The add
 * action in the menu opens a dialog that builds a new entry, saves it at once and reloads the
 * list. The save button asks the adapter to save everything before leaving, while cancel and the
 * Up arrow leave without that call; all three finish with RESULT_OK.
 */
package com.zendedor.promodoro.activity.student;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.R;
import com.zendedor.promodoro.activity.MainActivity;
import com.zendedor.promodoro.activity.profile.student.SelectTime;
import com.zendedor.promodoro.adapter.TimeTableAdapter;
import com.zendedor.promodoro.model.TimeTable;

public class TimeTableActivity extends AppCompatActivity{
    private static String TAG = TimeTableActivity.class.getSimpleName();

    private RecyclerView recyclerViewTimeTable;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    private TimeTableAdapter timeTableAdapter;
    private Button buttonAddTimeTable;
    private Button buttonCancelTimeTable;
    /**
     * Set in onCreate before setupViews runs, because the item click handler and createTimeTable
     * both rely on this context and inflater.
     */
    Context context;
    LayoutInflater inflater;
    private FloatingActionButton fabAddTimeTable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_table);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        inflater = getLayoutInflater();
        setupViews();
    }

    private void setupViews() {

     //Connect to recyclerView
        recyclerViewTimeTable = (RecyclerView)findViewById(R.id.recyclerViewTimeTable) ;
        // One span in vertical orientation makes the staggered grid behave as a plain
        // single-column list.
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.VERTICAL);
        recyclerViewTimeTable.setLayoutManager(staggeredGridLayoutManager);
        timeTableAdapter = new TimeTableAdapter(this);
        //Clicking an item lets the student pick a new time for it.
        TimeTableAdapter.OnItemActionListener onItemClickListener = new TimeTableAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The entry is looked up by adapter position and kept final so the time callback
                // below can change that same object.
                final TimeTable timeTable = timeTableAdapter.getItem(position);
                // The chooser starts from the entry's current time line, so a student who confirms
                // without changing anything keeps the old value.
                SelectTime selectTime = new SelectTime(timeTable.getTimeLine());
                final String prompt =getResources().getString(R.string.choose_time);
                selectTime.show(context,inflater,prompt, new SelectTime.selectTimeInterface() {
                    @Override
                    public void OnOkButtonPressed(String timePicked) {
                        // The edit changes only the in-memory object; in this class only the
                        // saveAll call on the add button stores such edits.
                        timeTable.setTimeLine(timePicked);
                        // Marking the entry ITEM_NOT_SYNCED flags it as changed, even when the
                        // chosen time equals the old one.
                        timeTable.setSyncStatus(Constant.ITEM_NOT_SYNCED);
                        // A full data-set refresh redraws the list so the new time shows without
                        // reloading from storage.
                        timeTableAdapter.notifyDataSetChanged();
                    }
                    @Override
                    public void OnCancelButtonPressed() {}
                });
            }
            @Override
            public void OnItemDelete(TimeTable timeTable) {
            }
        };
        timeTableAdapter.setOnItemActionListener(onItemClickListener);
        recyclerViewTimeTable.setAdapter(timeTableAdapter);

        buttonAddTimeTable = (Button)findViewById(R.id.buttonAddTimeTable);
        buttonAddTimeTable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // saveAll must run before exitActivity, because finish ends the activity and
                // unsaved in-memory edits go with it.
                timeTableAdapter.saveAll();
                exitActivity();

            }
        });
        buttonCancelTimeTable = (Button)findViewById(R.id.buttonCancelTimeTable);
        buttonCancelTimeTable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel skips saveAll, so time edits made on screen are dropped, yet exitActivity
                // still reports RESULT_OK, so the caller cannot tell cancel from save by the
                // result code.
                exitActivity();
            }
        });

    }

    /**
     * Called from the add action in the options menu; each call builds and shows a fresh dialog
     * with empty fields.
     */
    public void createTimeTable(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this , R.style.PromodoroDialog);
        final View dialogView = inflater.inflate(R.layout.dialog_create_time_table,null);
        final EditText timeTableName = (EditText)dialogView.findViewById(R.id.editTextTimeTableName);
        final EditText timeTableDescription = (EditText)dialogView.findViewById(R.id.editTextTimeTableDescription);
        final TimePicker timePicker = (TimePicker)dialogView.findViewById(R.id.timePicker);
        // A 24-hour picker yields hours 0 to 23, which the two-digit hour format below relies on.
        timePicker.setIs24HourView(true);
        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setTitle(getResources().getString(R.string.add_time_table_item));
        alertDialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only a completely empty name is refused; a name made of spaces passes this
                // check.
                if (timeTableName.getText().toString().isEmpty()){
                    Toast.makeText(TimeTableActivity.this, R.string.empty_time_table_name, Toast.LENGTH_SHORT).show();
                }
                else {
                    TimeTable timeTable = new TimeTable();
                    timeTable.setName(timeTableName.getText().toString());
                    timeTable.setSyncStatus(Constant.ITEM_NOT_SYNCED);
                    // Both parts are zero-padded to two digits, so 9 hours and 5 minutes become
                    // "09:05" and 14:30 stays "14:30".
                    String timePicked = String.format("%02d:%02d",timePicker.getCurrentHour(),timePicker.getCurrentMinute());
                    timeTable.setTimeLine(timePicked);
                    timeTable.setIsReserved(Constant.IS_RESERVED_ITEM_FALSE);
                    // The owner comes from the static MainActivity.currentStudent, so that field
                    // must already be set when this dialog is confirmed.
                    timeTable.setStudent(MainActivity.currentStudent);
                    // New entries are stored immediately, unlike time edits, and the adapter is
                    // then reloaded so the saved entry appears in the list.
                    timeTable.save();
                    timeTableAdapter.reload();
                    dialog.dismiss();
                }
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void exitActivity() {
        // The result must be set before finish so the calling activity receives it.
        setResult(RESULT_OK );
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_time_table, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            // The Up arrow behaves like cancel: it leaves without calling saveAll.
            case android.R.id.home:
                exitActivity();
                break;
            case R.id.action_add_time_table:
                createTimeTable();
                break;
            default:
                // Ids not handled here go to the superclass; handled ids fall through to return
                // true to mark the click as consumed.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
