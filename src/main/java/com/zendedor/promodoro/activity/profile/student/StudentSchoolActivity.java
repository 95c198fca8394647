/*
 * Lets the student pick a district and then a school for MainActivity.currentStudent, and saves
 * both locally. The district comes from the SelectCity dialog: choosing one saves it at once, then
 * fetches that district's schools through RestGetSchoolData behind a progress dialog that cannot
 * be cancelled. The handler closes that dialog and reloads the adapter when SCHOOL_DATA_SAVED
 * arrives. Tapping a row marks it as selected in the adapter. The Add button and the Up arrow
 * store the selected school and finish with RESULT_OK, while Cancel finishes without setting a
 * result.
 */
package com.zendedor.promodoro.activity.profile.student;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zendedor.promodoro.R;
import com.zendedor.promodoro.RestAPI.RestGetSchoolData;
import com.zendedor.promodoro.activity.MainActivity;
import com.zendedor.promodoro.model.District;

public class StudentSchoolActivity extends AppCompatActivity {
	private static String TAG = StudentSchoolActivity.class.getSimpleName();

	public static final int SCHOOL_DATA_SAVED =0;

	private Button buttonAddSchool;
	private Button buttonCancelSchool;
	private Button buttonChooseDistrict;
	private ListView listViewSchool;
	private TextView textViewDistrict;
	Context context;
	LayoutInflater inflater;
	ProgressDialog ringProgressDialog;
	StudentSchoolAdapter studentSchoolAdapter;


	/**
	 * Reacts only to SCHOOL_DATA_SAVED. It closes the progress dialog opened by getSchoolData,
	 * then reloads the adapter so the fetched schools show.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case SCHOOL_DATA_SAVED:

					ringProgressDialog.dismiss();
					studentSchoolAdapter.reload();

					break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_school);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);


		context = this;

		inflater = getLayoutInflater();

		setupviews();
	}

	private void setupviews() {
		textViewDistrict = (TextView)findViewById(R.id.textViewDistrict);

		// With no district saved, the label shows the unset text and the city dialog opens
		// straight away. The school fetch then runs from the dialog's OK callback instead of
		// below.
		District district = MainActivity.currentStudent.getDistrict();
		if (district != null) {
			textViewDistrict.setText(district.getCity().getProvince().getName() +" "+
					district.getCity().getName() +" " + district.getName());
		}else{
			textViewDistrict.setText(R.string.unset_value);
			showCityDialog();
		}
		buttonAddSchool = (Button)findViewById(R.id.buttonAddSchool);
		buttonAddSchool.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finishAddSchool();
			}
		});
		buttonCancelSchool = (Button) findViewById(R.id.buttonCancelSchool);
		buttonCancelSchool.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		buttonChooseDistrict = (Button) findViewById(R.id.buttonChooseDistrict);
		buttonChooseDistrict.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showCityDialog();
			}
		});
		listViewSchool = (ListView)findViewById(R.id.listViewSchool);
		listViewSchool.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Only the adapter's selection changes here; nothing is saved until Add or Up.
				studentSchoolAdapter.setSelectedSchool(studentSchoolAdapter.getItem(i));
				studentSchoolAdapter.notifyDataSetChanged();
			}
		});
		studentSchoolAdapter = new StudentSchoolAdapter(inflater);
		listViewSchool.setAdapter(studentSchoolAdapter);
		// Fetches only when the list is empty and a district was already saved. Schools the
		// adapter already has are shown without a new request.
		if (studentSchoolAdapter.getCount() == 0 && district !=null){
			getSchoolData(MainActivity.currentStudent.getDistrict().getRemoteId());
		}


	}


	private void showCityDialog(){


		SelectCity selectCity = new SelectCity();
		String prompt = getResources().getString(
				R.string.title_activity_student_city);
		selectCity.show(context, inflater, prompt, new SelectCity.selectCityInterface() {
			@Override
			public void OnOkButtonPressed(District district) {
				// The district is saved on the student before the fetch starts, so it persists
				// even if no school is chosen. Cancel in the dialog changes nothing.
				MainActivity.currentStudent.setDistrict(district);
				MainActivity.currentStudent.save();
				textViewDistrict.setText(district.getCity().getProvince().getName() +" "+
						district.getCity().getName() +" " + district.getName());
				getSchoolData(district.getRemoteId());
			}

			@Override
			public void OnCancelButtonPressed() {

			}
		});
	}

	/**
	 * The progress dialog cannot be cancelled, so it stays open until the handler gets
	 * SCHOOL_DATA_SAVED and dismisses it.
	 */
	private void getSchoolData(String districtId){
		ringProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.please_wait), getResources().getString(R.string.sync_data_from_server), true);
		ringProgressDialog.setCancelable(false);
		new RestGetSchoolData(context, handler,districtId).execute();
	}

	/**
	 * Stores whatever school the adapter holds as selected, saves the student and returns
	 * RESULT_OK to the caller.
	 */
	private void finishAddSchool(){
		MainActivity.currentStudent.setSchool(studentSchoolAdapter.getSelectedSchool());
		MainActivity.currentStudent.save();
		setResult(RESULT_OK);
		finish();
	}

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
				// Unlike Cancel, the Up arrow saves the selection the same way the Add button
				// does.
				finishAddSchool();
				return true;
			default:
				return super.onOptionsItemSelected(item);

		}



	}


}
