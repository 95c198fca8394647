package com.zendedor.promodoro.activity.profile.student;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.zendedor.promodoro.R;
import com.zendedor.promodoro.RestAPI.RestAddParent;
import com.zendedor.promodoro.activity.MainActivity;

/**
 * Lists the current student's parents and adds one by phone number. The add button stays disabled
 * from the tap until the request reports back or the dialog is cancelled or confirmed empty.
 */
public class StudentParentActivity extends AppCompatActivity {
	private static String TAG = StudentParentActivity.class
			.getSimpleName();


	ListView listView;
	StudentParentAdapter listAdapter;
	Context context;
	LayoutInflater inflater;
	private Button buttonAddParent;
	ProgressDialog ringProgressDialog;

	public static final int ADD_PARENT_SUCCESS = 0;
	public static final int ADD_PARENT_FAILURE = 1;

	/**
	 * Receives the outcome of RestAddParent as ADD_PARENT_SUCCESS or ADD_PARENT_FAILURE. Both
	 * branches close the progress dialog and re-enable the add button. On failure the text shown
	 * comes from the "message" entry of the data bundle.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			switch (msg.what) {
				case ADD_PARENT_SUCCESS:

					ringProgressDialog.dismiss();
					buttonAddParent.setEnabled(true);
					Toast.makeText(context,"添加成功",Toast.LENGTH_LONG).show();
					// Re-reads the stored parents so the new one shows up in the list.
					listAdapter.reload();

					break;
				case ADD_PARENT_FAILURE:
					ringProgressDialog.dismiss();
					buttonAddParent.setEnabled(true);
					Toast.makeText(context,bundle.getString("message"),Toast.LENGTH_LONG).show();
					break;
			}

		}


	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_parent);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);


		context = this;

		inflater = getLayoutInflater();
		listView = (ListView) findViewById(R.id.listViewParent);
		listAdapter = new StudentParentAdapter(inflater);
		listView.setAdapter(listAdapter);
		buttonAddParent = (Button) findViewById(R.id.buttonAddParent);
		buttonAddParent.setOnClickListener(buttonAddParentListener);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			boolean addNow = bundle.getBoolean("add_now", false);
			if (addNow) {
				// The "add_now" extra opens the add dialog at once, as if the button had been
				// tapped.
				buttonAddParent.performClick();
			}
		}

	}


	private View.OnClickListener buttonAddParentListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Blocks a second dialog or request. Only the handler, an empty phone, or the Cancel
			// button, Back or a tap outside the dialog turns it back on.
			buttonAddParent.setEnabled(false);
			AlertDialog.Builder alert = new AlertDialog.Builder(context);

			alert.setTitle(R.string.add_parent);

			final EditText input = new EditText(context);

			input.setSingleLine();
			input.setHint(R.string.input_parent_phone);
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			input.setFocusable(true);
			alert.setView(input);

			alert.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					String value = input.getText().toString();
					// Empty input sends nothing and gives the add button back.
					if (!value.isEmpty()) {

						ringProgressDialog = ProgressDialog.show(context, getResources().getString(R.string.please_wait), getResources().getString(R.string.add_parent), true);
						// The dialog cannot be dismissed by the user; only the handler closes it.
						ringProgressDialog.setCancelable(false);
						new RestAddParent(context, handler, MainActivity.currentStudent.getRemoteId(), value).execute();
					} else {
						buttonAddParent.setEnabled(true);
					}
				}
			});


			alert.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					buttonAddParent.setEnabled(true);
				}
			});
			alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					buttonAddParent.setEnabled(true);
				}
			});

			alert.show();

		}
	};


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch(item.getItemId()){
			case R.id.action_settings:
				return true;
			case android.R.id.home:
				// Up returns RESULT_OK so the caller can refresh.
				setResult(RESULT_OK);
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);

		}



	}


}
